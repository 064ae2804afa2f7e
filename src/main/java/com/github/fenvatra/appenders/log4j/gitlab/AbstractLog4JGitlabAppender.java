/*
 * Bridges Log4j to the issue delegate: each event's formatted message becomes the issue title, and
 * the message followed by any stack trace becomes the description. Both constructors copy the base
 * URL, repository id and access token onto the delegate before any event arrives. They differ only
 * in whether properties reach the parent. A failed request surfaces as an
 * AppenderLoggingException.
 */
package com.github.fenvatra.appenders.log4j.gitlab;

import com.github.fenvatra.appenders.core.gitlab.IssueAppender;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.AppenderLoggingException;
import org.apache.logging.log4j.core.config.Property;

/** Log4j appender which creates an issue for each event through its delegate. */
public abstract class AbstractLog4JGitlabAppender<T extends IssueAppender>
    extends AbstractAppender {

  /**
   * Protected so subclasses can reach the delegate; this class sets only its URL, repository id
   * and token.
   */
  protected final T delegate;

  @Deprecated
  protected AbstractLog4JGitlabAppender(final T delegate, final String name, final String baseUrl,
      final String repositoryId, final String accessToken, final Filter filter,
      final Layout<? extends Serializable> layout, final boolean ignoreExceptions) {
    super(name, filter, layout, ignoreExceptions);
    this.delegate = delegate;
    delegate.setBaseUrl(baseUrl);
    delegate.setRepositoryId(repositoryId);
    delegate.setAccessToken(accessToken);
  }

  protected AbstractLog4JGitlabAppender(final T delegate, final String name, final String baseUrl,
      final String repositoryId, final String accessToken, final Filter filter,
      final Layout<? extends Serializable> layout, final boolean ignoreExceptions,
      final Property[] properties) {
    super(name, filter, layout, ignoreExceptions, properties);
    this.delegate = delegate;
    delegate.setBaseUrl(baseUrl);
    delegate.setRepositoryId(repositoryId);
    delegate.setAccessToken(accessToken);
  }

  @Override
  public void append(final LogEvent event) {
    final String message = event.getMessage().getFormattedMessage();
    final StringWriter description = new StringWriter().append(message);
    // For a message "disk full" with an IllegalStateException, the description reads "disk full",
    // then a newline, then the trace starting java.lang.IllegalStateException.
    if (event.getThrown() != null) {
      event.getThrown().printStackTrace(new PrintWriter(description.append('\n')));
    }
    try {
      delegate.append(message, description.toString());
    } catch (final IOException e) {
      // Wraps the checked failure in Log4j's runtime exception, whose further handling follows
      // ignoreExceptions.
      throw new AppenderLoggingException(e);
    }
  }
}
