/*
 * Holds device system information as key/value properties, read from a file when one is given.
 * sync writes them back only after a change made through setProperty. Each getter reads one key
 * from a static key table built at class load, and getGeneration parses its value as an int.
 */
package org.priverel.ipod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class SysInfoFile extends Properties implements ISysInfoFile {

	/**
	 * Null when the object is built with the no-argument constructor.
	 */
	private final File file;
	private boolean isDirty = false;

	// Property keys
	private final static String[] strings;

	static {
		strings = new String[] {
				decodeString("".toCharArray()),
				decodeString("".toCharArray()),
				decodeString("".toCharArray()),
				decodeString("".toCharArray()),
				decodeString("".toCharArray()),
		};

	}

	private static String decodeString(char[] str) {

		// Each character is XORed with a mask chosen by its index modulo 5, and the string is
		// interned.
		for (int i = 0, l = str.length; i < l; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 0x3e;
				break;
			case 1:
				mask = 0x26;
				break;
			case 2:
				mask = 0x68;
				break;
			case 3:
				mask = 0x3c;
				break;
			default:
				mask = 0x66;
				break;
			}
			str[i] ^= mask;
		}

		return new String(str).intern();
	}
	

	/**
	 * @param file
	 * @throws IOException
	 */
	protected SysInfoFile(String file) throws IOException {
		this.file = new File(file);
		// try-with-resources closes the stream once load has read it.
		try (FileInputStream in = new FileInputStream(this.file)) {
			load(in);
		}
	}

	protected SysInfoFile() {
		file = null;
	}

	@Override
	public String getBoardHardwareName() {
		return getProperty(strings[0]);
	}

	/**
	 * @return the generation, or -1 if it is missing or not a number
	 */
	@Override
	public int getGeneration() {
		String str = getProperty(strings[1]);
		Integer value = new Integer(-1);
		try {
			value = new Integer(str);
		} catch (NumberFormatException nfe) {
		}
		return value.intValue();
	}

	@Override
	public String getBuildID() {
		return getProperty(strings[2]);
	}

	@Override
	public String getRegionCode() {
		return getProperty(strings[4]);
	}

	@Override
	public String getSerialNumber() {
		return getProperty(strings[3]);
	}

	@Override
	public synchronized Object setProperty(String key, String value) {
		isDirty = true;
		return super.setProperty(key, value);
	}

	@Override
	public void sync() throws IOException {
		// A clean object skips the write. The flag is cleared only after store succeeds, so a
		// failed write leaves it set and a later sync tries again.
		if (!isDirty)
			return;

		try (FileOutputStream fos = new FileOutputStream(file)) {
			store(fos, "");
		}

		isDirty = false;
	}
}
