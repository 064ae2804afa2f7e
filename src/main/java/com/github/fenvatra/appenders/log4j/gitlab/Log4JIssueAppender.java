package com.github.fenvatra.appenders.log4j.gitlab;

import com.github.fenvatra.appenders.core.gitlab.IssueAppender;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

/**
 * Appender for log4j which appends messages into gitlab issues.
 */
@Plugin(name = "GitlabIssue", category = "Core", elementType = "appender")
public final class Log4JIssueAppender extends
    AbstractLog4JGitlabAppender<IssueAppender> {

  /**
   * The unused last parameter exists only to give this constructor a different signature from the
   * one below.
   */
  @Deprecated
  private Log4JIssueAppender(final String name, final String baseUrl, final String repositoryId,
      final String accessToken, final boolean confidential, final Filter filter,
      final boolean ignoreExceptions,
      @SuppressWarnings("unused") final Object deprecationIndicator) {
    super(new IssueAppender(), name, baseUrl, repositoryId, accessToken, filter, null,
        ignoreExceptions);
    // Confidentiality is set on the delegate after the superclass constructor has stored it.
    this.delegate.setConfidential(confidential);
  }

  private Log4JIssueAppender(final String name, final String baseUrl, final String repositoryId,
      final String accessToken, final boolean confidential, final Filter filter,
      final boolean ignoreExceptions) {
    super(new IssueAppender(), name, baseUrl, repositoryId, accessToken, filter, null,
        ignoreExceptions, null);
    this.delegate.setConfidential(confidential);
  }

  /**
   * Creates a {@link Log4JIssueAppender}.
   *
   * @param name             {@code String} name of the appender
   * @param ignoreExceptions {@code boolean} If true, exceptions will be logged and suppressed. If
   *                         false errors will be logged and then passed to the application.
   * @param baseUrl          {@code String} Base URL of the gitlab instance. Default value: <a
   *                         href="https://gitlab.com">https://gitlab.com</a>.
   * @param repositoryId     {@code String} Id of the repository to create issues in.
   * @param accessToken      {@code String} Access token for gitlab.
   * @param confidential     {@code boolean} Whether to create confidential issues.
   * @param filter           {@code Filter} determine if the event should be handled by this
   *                         Appender.
   * @return {@code Log4JIssueAppender} Appender which appends messages to gitlab.
   */
  @PluginFactory
  public static Log4JIssueAppender createAppender(
      @PluginAttribute(value = "name") final String name,
      @PluginAttribute(value = "ignoreExceptions") final boolean ignoreExceptions,
      @PluginAttribute(value = "baseUrl", defaultString = "https://gitlab.com") final String baseUrl,
      @PluginAttribute(value = "repositoryId") final String repositoryId,
      @PluginAttribute(value = "accessToken", sensitive = true) final String accessToken,
      @PluginAttribute(value = "confidential") final boolean confidential,
      @PluginElement(value = "Filters") final Filter filter) {
    // Without a name no appender is built; the error is logged and null is returned instead of
    // throwing.
    if (name == null) {
      LOGGER.error("no name provided");
      return null;
    }
    // The newer superclass constructor is tried first; if it cannot be linked at run time, a
    // NoSuchMethodError is thrown and the older one is used instead.
    try {
      return new Log4JIssueAppender(name, baseUrl, repositoryId, accessToken, confidential, filter,
          ignoreExceptions);
      // for backwards compatibility
    } catch (final NoSuchMethodError ignored) {
      // The trailing null matches only the deprecated constructor's signature, which calls the
      // superclass constructor without the last argument.
      return new Log4JIssueAppender(name, baseUrl, repositoryId, accessToken, confidential, filter,
          ignoreExceptions, null);
    }
  }
}
