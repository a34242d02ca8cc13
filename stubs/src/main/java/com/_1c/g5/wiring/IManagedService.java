// Stand-in for the host IDE's managed service contract: a service the host activates and deactivates.
package com._1c.g5.wiring;

/**
 * A service with a life cycle of its own.
 */
public interface IManagedService {

	/** Starts the service. */
	void activate();

	/** Stops the service. */
	void deactivate();

}
