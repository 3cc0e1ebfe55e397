/*
 * Serializable wrapper around a list of rule strings, kept in the order given and null until set.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;
import java.util.List;

public class GoldMemberRules implements Serializable{

    private List<String> Rule;

    public List<String> getRule() {
        return Rule;
    }

    public void setRule(List<String> rule) {
        Rule = rule;
    }
}
