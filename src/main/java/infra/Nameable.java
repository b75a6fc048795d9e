/*
 * Base for numbered, named and described items such as tests and suites, plus a Gson serializer
 * that reorders their JSON keys. The serializer has a wrapped Gson build the object tree, then
 * moves every key other than id, name, description, status and message to the end in their
 * original order, so those keys lead the output. The id is exposed for serialization only, so
 * reading JSON does not set it.
 */
package infra;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class Nameable extends Checkable
{
    @SerializedName("id")          @Expose(deserialize = false)
    protected final int id;

    @SerializedName("name")        @Expose
    protected String  name        = null;

    @SerializedName("description") @Expose
    protected String  description = null;



    public Nameable(int id)
    {
        this.id = id;
    }



    public int getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }



    public static class NameableSerializer implements JsonSerializer<Nameable>
    {
        private Gson gson;

        /**
         * Keys left in place; the reordering relies on JsonObject keeping insertion order.
         */
        private static final HashSet<String> FIRST =
                new HashSet<>(Arrays.asList
                                    ("id", "name", "description", "status", "message"));

        NameableSerializer(Gson gson)
        {
            this.gson = gson;
        }

        @Override
        public JsonElement serialize(Nameable obj, Type type, JsonSerializationContext context)
        {
            // Uses the wrapped Gson rather than context, so serializing obj does not re-enter this
            // serializer; that Gson must have no such adapter for obj's type.
            JsonObject result = gson.toJsonTree(obj).getAsJsonObject();

            Queue<Entry> elements = new LinkedList<>();

            // Keys are copied first because removing entries while iterating result's own keySet
            // would throw ConcurrentModificationException.
            List<String> keys = new LinkedList<>(result.keySet());
            for (String key : keys)
            {
                if (!FIRST.contains(key))
                {
                    JsonElement element = result.remove(key);
                    Entry entry = new Entry(key, element);
                    elements.add(entry);
                }
            }

            // Re-adding in queue order puts moved keys after the kept ones: keys id, name, tests,
            // status become id, name, status, tests.
            while (!elements.isEmpty())
            {
                Entry entry = elements.remove();
                result.add(entry.getKey(), entry.getValue());
            }

            return result;
        }

        /**
         * Holds a removed key and its value until they are appended back.
         */
        private static class Entry
        {
            private String      key;
            private JsonElement value;

            Entry(String key, JsonElement value)
            {
                this.key = key;
                this.value = value;
            }

            String getKey()
            {
                return key;
            }

            JsonElement getValue()
            {
                return value;
            }
        }
    }
}
