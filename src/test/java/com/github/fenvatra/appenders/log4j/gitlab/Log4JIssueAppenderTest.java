/*
 * Checks the appender end to end against a local HTTP server that records the last request as
 * path, token and body, and answers 201 or 400. The tests expect a confidential issue with a stack
 * trace, an exception for a refused issue, and no appender without a name.
 */
package com.github.fenvatra.appenders.log4j.gitlab;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Scanner;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.appender.AppenderLoggingException;
import org.junit.BeforeClass;
import org.junit.Test;

public class Log4JIssueAppenderTest {

  private static String request;

  @BeforeClass
  public static void startGitlab() throws Exception {
    final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", exchange -> {
      request = exchange.getRequestURI().getRawPath() + " "
          + exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN") + " "
          + new Scanner(exchange.getRequestBody()).nextLine();
      // An empty message encodes to an empty title, so the body contains title=& and the server
      // answers 400.
      exchange.sendResponseHeaders(request.contains(" title=&") ? 400 : 201, -1);
      exchange.close();
    });
    server.start();
    System.setProperty("gitlab.url", "http://localhost:" + server.getAddress().getPort());
  }

  @Test
  public void loggedEventBecomesConfidentialIssue() {
    LogManager.getLogger().error("disk full", new IllegalStateException());
    // URLEncoder turns the space into + and the newline into %0A; the regex dots match the +, and
    // .+ absorbs the encoded stack frames.
    assertTrue(request, request.matches("/api/v4/projects/group%2Fapp/issues secret title=disk.full"
        + "&description=disk.full%0Ajava.lang.IllegalStateException%0A.+&confidential=true"));
  }

  @Test(expected = AppenderLoggingException.class)
  public void refusedIssueReachesCaller() {
    LogManager.getLogger().error("");
  }

  @Test
  public void noNameBuildsNoAppender() {
    assertNull(Log4JIssueAppender.createAppender(null, false, "", "", "", false, null));
  }
}
