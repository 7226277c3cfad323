/*
 * Keeps static state shared across the whole process for this layer: one Service, five Hashtables
 * (handlers, filters, providers, mappings and listeners) and three flags for ready, enabled and
 * started. Every member is static, so all callers share a single copy. Each setter replaces the
 * stored reference rather than merging into it. Nothing here creates the tables, so each getter
 * returns null until its setter runs, and the flags start false. The class imposes no order on
 * setting the flags; callers decide it.
 */
package net.rim.protocol.gpaklayer;

import java.util.Hashtable;

import net.rim.service.Service;

public class ServiceRegistry {
	private static Service service;

	/**
	 * Getters return the same Hashtable object that was set, so entries changed through a returned
	 * table are visible to every other caller.
	 */
	private static Hashtable handlers;

	private static Hashtable filters;

	private static Hashtable providers;

	private static Hashtable mappings;

	private static Hashtable listeners;

	private static boolean ready;

	private static boolean enabled;

	private static boolean started;

	public static Hashtable getProviders() {
		return providers;
	}

	public static Hashtable getFilters() {
		return filters;
	}

	public static Hashtable getHandlers() {
		return handlers;
	}

	public static Hashtable getListeners() {
		return listeners;
	}

	public static Hashtable getMappings() {
		return mappings;
	}

	public static Service getService() {
		return service;
	}

	public static boolean isStarted() {
		return started;
	}

	public static boolean isReady() {
		return ready;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setProviders(Hashtable providers) {
		ServiceRegistry.providers = providers;
	}

	public static void setFilters(Hashtable filters) {
		ServiceRegistry.filters = filters;
	}

	public static void setHandlers(Hashtable handlers) {
		ServiceRegistry.handlers = handlers;
	}

	public static void setStarted(boolean started) {
		ServiceRegistry.started = started;
	}

	public static void setReady(boolean ready) {
		ServiceRegistry.ready = ready;
	}

	public static void setEnabled(boolean enabled) {
		ServiceRegistry.enabled = enabled;
	}

	public static void setListeners(Hashtable listeners) {
		ServiceRegistry.listeners = listeners;
	}

	public static void setMappings(Hashtable mappings) {
		ServiceRegistry.mappings = mappings;
	}

	public static void setService(Service service) {
		ServiceRegistry.service = service;
	}
}
