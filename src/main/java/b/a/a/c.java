package b.a.a;

import b.d;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import okhttp3.ResponseBody;

final class c<T> implements d<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  c(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T a(ResponseBody value) throws IOException {
    JsonReader jsonReader = gson.newJsonReader(value.charStream());
    try {
      return adapter.read(jsonReader);
    } finally {
      // Close the body in finally so it is released even when parsing throws.
      value.close();
    }
  }
}
