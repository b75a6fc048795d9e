/*
 * Converts between JSON and the runner's objects and reads whole streams into strings. Three Gson
 * instances are built in a chain: the base one pretty-prints and handles only @Expose fields, the
 * next adds the key-reordering serializer for Test, and the top one adds it for Suite. Each
 * serializer wraps the previous Gson, so tests nested inside a suite are reordered as well, while
 * no serializer is handed a Gson that would call it again.
 */
package infra;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import infra.Nameable.NameableSerializer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

public class Helper
{
    private static Gson testGson = new GsonBuilder().setPrettyPrinting()
                                                    .excludeFieldsWithoutExposeAnnotation().create();

    private static Gson suiteGson = testGson.newBuilder()
                                            .registerTypeAdapter(Test.class, new NameableSerializer(testGson)).create();

    private static Gson gson = suiteGson.newBuilder()
                                        .registerTypeAdapter(Suite.class, new NameableSerializer(suiteGson)).create();


    /**
     * The stream is handed to readToEnd, whose try-with-resources closes it.
     */
    public static<T> T fromJsonFile(String filePath, Class<T> classOfT) throws JsonSyntaxException, IOException
    {
        return fromJson(readToEnd(new FileInputStream(filePath)), classOfT);
    }

    public static<T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException
    {
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Object o)
    {
        return gson.toJson(o);
    }



    public static String readToEnd(InputStream input)
    {
        if (input == null)
        {
            return "";
        }

        try (BufferedReader buffer = new BufferedReader(new InputStreamReader(input)))
        {
            // Lines are rejoined with \n, so Windows line endings become \n and a trailing newline
            // is dropped.
            return buffer.lines().collect(Collectors.joining("\n"));
        }
        catch (IOException e)
        {
            // A read error is reported and the caller gets an empty string instead of an
            // exception.
            Printer.handle("Error while reading input stream.", e);
        }

        return "";
    }

}
