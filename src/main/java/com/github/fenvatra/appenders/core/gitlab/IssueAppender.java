/*
 * Posts one new gitlab issue per append call. The setters fill in the connection settings and the
 * confidential flag, and they must run before append. Append builds the project issues URL and
 * sends title, description and flag as a form-encoded POST, with the token in a header. Any status
 * other than 201 becomes an IOException.
 */
package com.github.fenvatra.appenders.core.gitlab;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Creates gitlab issues through gitlab's REST API. */
public class IssueAppender {

  private String baseUrl;
  private String repositoryId;
  private String accessToken;
  private boolean confidential;

  public void setBaseUrl(final String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public void setRepositoryId(final String repositoryId) {
    this.repositoryId = repositoryId;
  }

  public void setAccessToken(final String accessToken) {
    this.accessToken = accessToken;
  }

  public void setConfidential(final boolean confidential) {
    this.confidential = confidential;
  }

  /** Creates one issue; throws an IOException unless gitlab answers 201 Created. */
  public void append(final String title, final String description) throws IOException {
    final HttpURLConnection connection = (HttpURLConnection) new URL(
        baseUrl + "/api/v4/projects/" + encode(repositoryId) + "/issues").openConnection();
    connection.setRequestMethod("POST");
    connection.setRequestProperty("PRIVATE-TOKEN", accessToken);
    connection.setDoOutput(true);
    try (OutputStream body = connection.getOutputStream()) {
      body.write(("title=" + encode(title) + "&description=" + encode(description)
          + "&confidential=" + confidential).getBytes("UTF-8"));
    }
    // Reading the status sends the request and waits for the answer, so even a 200 here leads to
    // the exception below.
    final int status = connection.getResponseCode();
    connection.disconnect();
    if (status != HttpURLConnection.HTTP_CREATED) {
      throw new IOException("gitlab answered HTTP " + status);
    }
  }

  private static String encode(final String value) throws IOException {
    return URLEncoder.encode(value, "UTF-8");
  }
}
