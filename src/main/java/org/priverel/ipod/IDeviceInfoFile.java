package org.priverel.ipod;

import java.io.IOException;

/** The device-name file of the device. */
public interface IDeviceInfoFile {

	String getName() throws IOException;

	void setName(String name);

	void sync() throws IOException;
}
