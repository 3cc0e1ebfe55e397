/*
 * Routes a decoded response to per-item handling by its concrete protocol type. intercept picks
 * out the form lists, and for 9002 also the control list, from the known response types. Each
 * form's item list then goes to intercepterOnPortalItemArray. Objects that are not BaseNdData, or
 * not one of the listed types, pass through untouched.
 */
package com.tormelin.netprotocol;

import com.tormelin.common.ToastHelper;

import java.util.ArrayList;

public class ResponseInterceptor {

    public static void intercept(Object responseObj) {

        if (responseObj instanceof BaseNdData) {

            // Checks run in order and only the first matching type is handled. The heroList forms
            // of 7001 and 40006 are included only when heroList is not null.
            if (responseObj instanceof ProtocolData.Response_8001) {
                interceptOnPortalForm(((ProtocolData.Response_8001) responseObj).formList);
            } else if (responseObj instanceof ProtocolData.Response_9002) {
                ProtocolData.Response_9002 response = (ProtocolData.Response_9002) responseObj;
                interceptOnPortalForm(response.formList);
                intercepterOnPortalItemArray(response.controls);
            } else if (responseObj instanceof ProtocolData.Response_7001) {
                ProtocolData.Response_7001 response = (ProtocolData.Response_7001) responseObj;
                interceptOnPortalForm(response.formList);
                interceptOnPortalForm(response.heroList != null ? response.heroList.formList : null);
            } else if (responseObj instanceof ProtocolData.Response_40006) {
                ProtocolData.Response_40006 response = (ProtocolData.Response_40006) responseObj;
                interceptOnPortalForm(response.formList);
                interceptOnPortalForm(response.heroList != null ? response.heroList.formList : null);
            } else if (responseObj instanceof ProtocolData.Response_4000) {
                ProtocolData.Response_4000 response = (ProtocolData.Response_4000) responseObj;
                interceptOnPortalForm(response.formList);
            }

        }

    }

    /**
     * A null list is skipped, and each form's dataItemList is passed on as it is.
     */
    public static void interceptOnPortalForm(ArrayList<ProtocolData.PortalForm> listArray) {
        if (listArray == null) {
            return;
        }
        for (ProtocolData.PortalForm form : listArray) {
            intercepterOnPortalItemArray(form.dataItemList);
        }
    }

    public static <T extends ProtocolData.PortalItem_BaseStyle> void intercepterOnPortalItemArray(ArrayList<T> arrayList) {
        // Shows the same short toast on every call, whatever the list holds, so a response with
        // several forms shows it several times.
        ToastHelper.shortToastText("PortalClientItem_style20 PortalItem_Style4 PortalItem_Style9 相关");

    }

    public static void copyFieldValue() {

    }

}
