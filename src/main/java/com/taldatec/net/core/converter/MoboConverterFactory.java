/*
 * Chooses Retrofit converters by the exact declared type of a request body or a return value.
 * String and the boxed and primitive forms of boolean, byte, char, double, float, int, long and
 * short are sent as plain text, and each is read back through its own converter. PostBody requests
 * are sent as raw bytes, and MoboResponse results come back as an empty object. Any other type
 * goes to the base factory, whose default returns null, so Retrofit then tries the next registered
 * factory.
 */
package com.taldatec.net.core.converter;

import com.taldatec.net.core.data.MoboResponse;
import com.taldatec.net.core.data.PostBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class MoboConverterFactory extends Converter.Factory {
    public static MoboConverterFactory create() {
        return new MoboConverterFactory();
    }


    private MoboConverterFactory() {
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Matching uses == on the Type, so only these exact Class objects qualify, and a
        // parameterized type such as List<String> never matches. All listed types share one text
        // converter: for example, int 7 and Boolean true become the bodies "7" and "true".
        if (type == String.class || type == boolean.class || type == Boolean.class || type == byte.class
                || type == Byte.class || type == char.class || type == Character.class || type == double.class
                || type == Double.class || type == float.class || type == Float.class || type == int.class
                || type == Integer.class || type == long.class || type == Long.class || type == short.class
                || type == Short.class) {
            return NormalRequestBodyConverter.INSTANCE;
        }
        if (type == PostBody.class) {
            return MoboRequestBodyConverter.INSTANCE;
        }
        return super.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // Each branch pairs the boxed class with its primitive class, so a call declared to return
        // int or Integer gets the same converter.
        if (type == String.class) {
            return NormalResponseBodyConverters.StringResponseBodyConverter.INSTANCE;
        } else if (type == Boolean.class || type == boolean.class) {
            return NormalResponseBodyConverters.BooleanResponseBodyConverter.INSTANCE;
        } else if (type == Byte.class || type == byte.class) {
            return NormalResponseBodyConverters.ByteResponseBodyConverter.INSTANCE;
        } else if (type == Character.class || type == char.class) {
            return NormalResponseBodyConverters.CharacterResponseBodyConverter.INSTANCE;
        } else if (type == Double.class || type == double.class) {
            return NormalResponseBodyConverters.DoubleResponseBodyConverter.INSTANCE;
        } else if (type == Float.class || type == float.class) {
            return NormalResponseBodyConverters.FloatResponseBodyConverter.INSTANCE;
        } else if (type == Integer.class || type == int.class) {
            return NormalResponseBodyConverters.IntegerResponseBodyConverter.INSTANCE;
        } else if (type == Long.class || type == long.class) {
            return NormalResponseBodyConverters.LongResponseBodyConverter.INSTANCE;
        } else if (type == Short.class || type == short.class) {
            return NormalResponseBodyConverters.ShortResponseBodyConverter.INSTANCE;
        }
        // This is checked after the scalar types, and because it uses ==, a subclass of
        // MoboResponse is not matched here.
        if (type == MoboResponse.class) {
            return MoboResponseBodyConverter.INSTANCE;
        }
        return super.responseBodyConverter(type, annotations, retrofit);
    }

}
