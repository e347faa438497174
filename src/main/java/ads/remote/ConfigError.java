/*
 * Turns a failed config or price fetch into a string code and a message, with NotUpdatedException
 * marking the not-modified case.
 */
package ads.remote;

import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;

public class ConfigError {
  private String code;
  private String message;

  /**
   * Codes are 3 for NotUpdatedException, 0 for IOException, 1 for JSON or illegal-argument errors,
   * and 2 for anything else. The message is the throwable's own and may be null.
   */
  public static ConfigError fromThrowable(Throwable t) {
    ConfigError error = new ConfigError();
    if (t instanceof NotUpdatedException) {
      error.setCode("3");
    } else if (t instanceof IOException) {
      error.setCode("0");
    } else if (t instanceof JSONException || t instanceof IllegalArgumentException) {
      error.setCode("1");
    } else {
      error.setCode("2");
    }
    error.setMessage(t.getMessage());
    return error;
  }

  public String getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  /**
   * True only for code 3, which fromThrowable gives for a NotUpdatedException such as the one
   * AdConfigLoader throws on a 304 reply.
   */
  public boolean isNotModified() {
    return TextUtils.equals(code, "3");
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setMessage(String message) {
    this.message = message;
  }


  public static class NotUpdatedException extends Exception {

    public NotUpdatedException(String message) {
      super(message);
    }
  }

}
