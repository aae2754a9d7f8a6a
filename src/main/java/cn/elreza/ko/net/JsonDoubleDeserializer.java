/*
 * Lets Gson read a KODouble from a null element or an empty string without failing: the result is
 * a KODouble whose setValue is never called. Writing wraps getValue() in a JsonPrimitive. Neither
 * method keeps any state.
 */
package cn.elreza.ko.net;

import android.text.TextUtils;

import cn.elreza.ko.net.type.KODouble;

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
public class JsonDoubleDeserializer implements JsonDeserializer<KODouble>, JsonSerializer<KODouble> {
    @Override
    public KODouble deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        KODouble tempDouble = new KODouble();
        // getAsString gives the text of a JSON number or a JSON string alike, so both 2.5 and
        // "2.5" reach parseDouble. Non-numeric text such as "abc" throws NumberFormatException out
        // of deserialize.
        if (json != null && !TextUtils.isEmpty(json.getAsString())) {
            tempDouble.setValue(Double.parseDouble(json.getAsString()));
        }
        return tempDouble;
    }

    @Override
    public JsonElement serialize(KODouble src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}
