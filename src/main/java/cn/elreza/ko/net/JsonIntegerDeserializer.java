/*
 * Lets Gson read a KOInteger from a null element or an empty string without failing: the result is
 * a KOInteger whose setValue is never called. Writing wraps getValue() in a JsonPrimitive, and no
 * state is kept.
 */
package cn.elreza.ko.net;

import android.text.TextUtils;

import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * 用于处理服务器返回空字符串的情况,空字符串时不设置值
 */
public class JsonIntegerDeserializer implements JsonDeserializer<KOInteger>, JsonSerializer<KOInteger> {
    @Override
    public KOInteger deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        KOInteger tempInteger = new KOInteger();
        // parseInt accepts only whole numbers within int range, so "3.0" or "2147483648" throws
        // NumberFormatException out of deserialize.
        if (json != null && !TextUtils.isEmpty(json.getAsString())) {
            tempInteger.setValue(Integer.parseInt(json.getAsString()));
        }
        return tempInteger;
    }

    @Override
    public JsonElement serialize(KOInteger src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}
