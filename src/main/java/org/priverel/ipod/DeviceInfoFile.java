package org.priverel.ipod;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The device-name file in the device directory: the name as UTF-8 text. A
 * missing file gives an empty name; sync() writes the file when the name was
 * changed.
 */
public class DeviceInfoFile implements IDeviceInfoFile {

	private final File file;
	private String name = "";
	private boolean changed;

	public DeviceInfoFile(String dir) throws IOException {
		file = new File(dir, "DeviceInfo");
		if (file.isFile())
			name = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Override
	public String getName() throws IOException {
		return name;
	}

	@Override
	public void setName(String name) {
		if (!this.name.equals(name)) {
			this.name = name;
			changed = true;
		}
	}

	@Override
	public void sync() throws IOException {
		if (!changed)
			return;
		Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
		changed = false;
	}
}
