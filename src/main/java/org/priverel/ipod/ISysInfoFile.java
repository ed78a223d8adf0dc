package org.priverel.ipod;

import java.io.IOException;

/** The system-info record of the device. */
public interface ISysInfoFile {

	String getBoardHardwareName();

	int getGeneration();

	String getBuildID();

	String getRegionCode();

	String getSerialNumber();

	void sync() throws IOException;
}
