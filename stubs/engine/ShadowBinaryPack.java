/* STAND-IN for libzenlevik's binary packer (see Engine): answers BinaryPack's native methods with
   MessagePack (org.msgpack:msgpack-core). Numbers, booleans, strings, bytes, lists, arrays, maps,
   JSONArray and JSONObject pack; maps unpack as LinkedHashMap and arrays as ArrayList. */
package engine;

import io.zenlevik.Peer.BinaryPack;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BinaryPack.class, isInAndroidSdk = false)
public class ShadowBinaryPack {

    /**
     * Robolectric runs this empty shadow in place of BinaryPack's own static initializer, so
     * whatever that initializer does never happens in these tests.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void nativeInitialize() {
    }

    @Implementation
    protected void nativeFinalize() {
    }

    @Implementation
    protected ByteBuffer nativePack(Object data) {
        try (MessageBufferPacker packer = MessagePack.newDefaultBufferPacker()) {
            pack(packer, data);
            return ByteBuffer.wrap(packer.toByteArray());
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void pack(MessageBufferPacker packer, Object data) throws IOException, JSONException {
        if (data == null || data == JSONObject.NULL) {
            packer.packNil();
        } else if (data instanceof Boolean) {
            packer.packBoolean((Boolean) data);
        } else if (data instanceof Float || data instanceof Double) {
            packer.packDouble(((Number) data).doubleValue());
        } else if (data instanceof Number) {
            packer.packLong(((Number) data).longValue());
        } else if (data instanceof String) {
            packer.packString((String) data);
        } else if (data instanceof byte[]) {
            packer.packBinaryHeader(((byte[]) data).length);
            packer.writePayload((byte[]) data);
        } else if (data instanceof Object[]) {
            pack(packer, Arrays.asList((Object[]) data));
        } else if (data instanceof List) {
            packer.packArrayHeader(((List<?>) data).size());
            for (Object item : (List<?>) data) {
                pack(packer, item);
            }
        } else if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            packer.packArrayHeader(array.length());
            for (int i = 0; i < array.length(); i++) {
                pack(packer, array.get(i));
            }
        } else if (data instanceof Map) {
            packer.packMapHeader(((Map<?, ?>) data).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                pack(packer, entry.getKey());
                pack(packer, entry.getValue());
            }
        } else if (data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            packer.packMapHeader(object.length());
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                packer.packString(key);
                pack(packer, object.get(key));
            }
        } else {
            throw new IllegalArgumentException("Cannot pack a " + data.getClass().getName());
        }
    }

    @Implementation
    protected Object nativeUnpack(ByteBuffer buf) {
        try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(buf.duplicate())) {
            return unpack(unpacker.unpackValue());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object unpack(Value value) {
        switch (value.getValueType()) {
            case BOOLEAN:
                return value.asBooleanValue().getBoolean();
            case INTEGER:
                return value.asIntegerValue().isInIntRange() ? (Object) value.asIntegerValue().toInt() : value.asIntegerValue().toLong();
            case FLOAT:
                return value.asFloatValue().toDouble();
            case STRING:
                return value.asStringValue().asString();
            case BINARY:
                return value.asBinaryValue().asByteArray();
            case ARRAY:
                List<Object> list = new ArrayList<>();
                for (Value item : value.asArrayValue()) {
                    list.add(unpack(item));
                }
                return list;
            case MAP:
                Map<Object, Object> map = new LinkedHashMap<>();
                for (Map.Entry<Value, Value> entry : value.asMapValue().entrySet()) {
                    map.put(unpack(entry.getKey()), unpack(entry.getValue()));
                }
                return map;
            default:
                return null;
        }
    }
}
