package b.a.a;

import b.d;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

final class b_2<T> implements d {
  private static final MediaType MEDIA_TYPE
      = MediaType.a("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  @Override
  public Object a(Object value) throws IOException {
    // Unchecked cast; callers must pass a value of the type this converter's adapter was built
    // for.
    return b((T) value);
  }

  b_2(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  public RequestBody b(T value) throws IOException {
    Buffer buffer = new Buffer();
    // Encode as UTF-8 so the bytes agree with the charset declared in MEDIA_TYPE.
    Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    adapter.write(jsonWriter, value);
    // Closing flushes characters still held by the writers into the buffer; reading it earlier
    // could give a truncated body.
    jsonWriter.close();
    return RequestBody.create(MEDIA_TYPE, buffer.n());
  }
}
