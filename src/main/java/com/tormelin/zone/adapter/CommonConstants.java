package com.tormelin.zone.adapter;

/** Base of the zone's Constants; the constants all apps of the zone share go here. */
public class CommonConstants {
	protected CommonConstants() {
	}
}
