/*
 * Starts the Spring context that builds the websocket endpoint, the toggle client, a re-evaluation
 * configuration drawn from Spring properties and the metrics servlet, then blocks the main thread
 * on standard input and hands each line to the re-evaluation service until input ends.
 */
package com.torneno.sailevent;

import com.appian.komodo.topology.AppianTopology;
import com.torneno.features.FeatureToggleClient;

import io.prometheus.client.exporter.MetricsServlet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.Supplier;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * Serves SailWebSocketEndpoint at /streams/sail and the default Prometheus registry at /metrics.
 */
@SpringBootApplication
public class SailReEvalEventApplication {

  @Bean
  public ServerEndpointExporter serverEndpointExporter() {
    // Registers the classes annotated as standard websocket server endpoints with the embedded
    // container; without this bean no endpoint is served.
    return new ServerEndpointExporter();
  }

  @Bean
  public FeatureToggleClient featureToggleClient() {
    return new FeatureToggleClient();
  }

  @Bean
  public SailReEvalEventConfiguration sailReEvalEventConfiguration(Environment environment) {
    // Made once per configuration bean, so every call returns the same instance.
    final AppianTopology appianTopology = new AppianTopology();
    return new SailReEvalEventConfiguration() {
      @Override
      public AppianTopology getAppianTopology() {
        return appianTopology;
      }

      @Override
      public int getNotificationBatchSize() {
        // Read again on each call; unset gives 100.
        return environment.getProperty("sail.reeval.notification-batch-size", Integer.class, 100);
      }

      @Override
      public Supplier<Long> getHighWaterMarkQueueSize() {
        // The supplier reads the property again on each get, so it always sees the current value;
        // unset gives 1000.
        return () -> environment.getProperty("sail.reeval.high-water-mark-queue-size", Long.class, 1000L);
      }

      @Override
      public Supplier<Double> getHighWaterMarkTimeSec() {
        // Also re-read on each get; unset gives 10.0.
        return () -> environment.getProperty("sail.reeval.high-water-mark-time-sec", Double.class, 10.0);
      }
    };
  }

  @Bean
  public ServletRegistrationBean<MetricsServlet> metricsServlet() {
    // Registered with the embedded container, so /metrics shares the server's port.
    return new ServletRegistrationBean<>(new MetricsServlet(), "/metrics");
  }

  /**
   * Each line of standard input is a key whose change is published, standing in for the rest of the back end.
   */
  public static void main(String[] args) {
    SailReEvalEventService sailReEvalEventService =
        SpringApplication.run(SailReEvalEventApplication.class, args).getBean(SailReEvalEventService.class);
    // Runs only after the context has started; blank lines are passed on as empty keys.
    new BufferedReader(new InputStreamReader(System.in)).lines().forEach(sailReEvalEventService::notifyOnChangeOf);
  }
}
