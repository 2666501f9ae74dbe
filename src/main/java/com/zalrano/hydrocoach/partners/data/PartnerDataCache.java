/*
 * Saves and loads one Gson-serialized object in a file named name + ".json" under the app's files
 * directory. read falls back to a fresh instance of the class, so callers never get null from it.
 */
package com.zalrano.hydrocoach.partners.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The last recommendations file read, kept as JSON in the app's files under the given name. Nothing kept reads as
 * an empty instance.
 */
public class PartnerDataCache<T> {

    private final File file;
    private final Class<T> type;

    public PartnerDataCache(Context context, String name, Class<T> type) {
        this.file = new File(context.getFilesDir(), name + ".json");
        this.type = type;
    }

    public T read() {
        // A missing file raises FileNotFoundException, which is an IOException, and an empty file
        // makes Gson return null; both cases end in the default instance below.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            T data = new Gson().fromJson(reader, type);
            if (data != null) {
                return data;
            }
        } catch (IOException | JsonParseException e) {
            // nothing kept yet
        }
        try {
            // This needs an accessible no-argument constructor of type; without one, the failure
            // surfaces as IllegalStateException.
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(T data) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(data, writer);
        } catch (IOException e) {
            // the cache stays as it was
        }
    }
}
