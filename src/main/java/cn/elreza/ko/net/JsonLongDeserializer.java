/*
 * Lets Gson read a KOLong from a null element or an empty string without failing: the result is a
 * KOLong whose setValue is never called. Writing wraps getValue() in a JsonPrimitive, and no state
 * is kept.
 */
package cn.elreza.ko.net;

import android.text.TextUtils;

import cn.elreza.ko.net.type.KOLong;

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
public class JsonLongDeserializer implements JsonDeserializer<KOLong>, JsonSerializer<KOLong> {
    @Override
    public KOLong deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        KOLong koLong = new KOLong();
        // parseLong takes whole numbers only, so "12.5" throws NumberFormatException, while values
        // beyond int range such as "3000000000" are accepted.
        if (json != null && !TextUtils.isEmpty(json.getAsString())) {
            koLong.setValue(Long.parseLong(json.getAsString()));
        }
        return koLong;
    }

    @Override
    public JsonElement serialize(KOLong src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}
