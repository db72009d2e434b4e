package b.a.a;

import b.d;
import b.l;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * A {@linkplain d.a_2 converter factory} which uses GSON
 * to convert between instances of class T and HTTP bodies.
 */
public final class a_2 extends d.a_2 {
  /**
   * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON
   * will use UTF-8.
   */
  public static a_2 a() {
    return a(new Gson());
  }

  /**
   * Create an instance using {@code gson} for conversion. Encoding to JSON will use UTF-8.
   */
  public static a_2 a(Gson gson) {
    // Reject a null Gson here so a bad factory fails when it is created, not at the first
    // conversion.
    if (gson == null) {
       throw new NullPointerException("gson == null");
    }
    return new a_2(gson);
  }

  private final Gson gson;

  private a_2(Gson gson) {
     this.gson = gson;
  }

  @Override
  public d<ResponseBody, ?> a(Type type, Annotation[] annotations, l retrofit) {
    // The adapter is looked up once per type when the converter is built, then reused for every
    // response body.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new c<>(gson, adapter);
  }

  @Override
  public d<?, RequestBody> a(Type type, Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations, l retrofit) {
    // The same lookup serves request bodies; parameter and method annotations are not consulted.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new b_2<>(gson, adapter);
  }
}
