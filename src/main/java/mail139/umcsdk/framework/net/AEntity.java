package mail139.umcsdk.framework.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the sign-in service: its parameters go as one JSON object to {@link #BASE_URL} and
 * the request's name, and the service's JSON answer goes to its receiver.
 */
public abstract class AEntity {
  /** The sign-in service. */
  public static final String BASE_URL = "https://www.umc.staging.example:31031/sdk/";
  /** The service's resultCode for success. */
  public static final String RESULT_OK = "000";

  protected final Context context;
  private final String name;
  private final IReceiver receiver;
  private final JSONObject params = new JSONObject();

  protected AEntity(Context context, String name, IReceiver receiver) {
    this.context = context;
    this.name = name;
    this.receiver = receiver;
  }

  /** Sets a parameter; a null value leaves it out. */
  protected final void put(String key, Object value) {
    try {
      params.put(key, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(key, e);
    }
  }

  public String getUrl() {
    return BASE_URL + name;
  }

  public String getBody() {
    return params.toString();
  }

  public IReceiver getReceiver() {
    return receiver;
  }
}
