/*
 * Declares the device operations callers use: availability, syncing, the name, the parsed
 * Database, and system-info fields matching ISysInfoFile's getters.
 */
package org.priverel.ipod;

import java.io.IOException;

import org.priverel.elems.Database;

/** The public contract of the player-database reader. */
public interface IIPod {

	void sync() throws IOException;

	boolean isAvailable();

	String getName() throws IOException;

	void setName(String name);

	Database getDatabase() throws IOException;

	String getBoardHardwareName();

	int getGeneration();

	String getBuildID();

	String getRegionCode();

	String getSerialNumber();
}
