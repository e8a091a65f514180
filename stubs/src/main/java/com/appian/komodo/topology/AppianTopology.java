// Stand-in for the platform's cluster topology, which is not available here; nothing reads it.
package com.appian.komodo.topology;

public class AppianTopology {
}
