/*
 * Holds the header fields and data source of one tar archive entry: owner and group ids and names,
 * path, link target, sizes, times, entry type, encoded permission bytes and a checksum, plus
 * either an in-memory payload or an input stream. Most setters store values as given; setEntryType
 * also adjusts the directory flag, setMode validates and encodes permissions into content, and
 * openStream serves the payload when one is set and otherwise the stream. clone rebuilds an entry
 * field by field.
 */
package RenvoZa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class TarEntry extends ArchiveEntry {
        private boolean directory=false;
        private boolean sparse=false;
        private int uid=0;
        private int gid=-1;
        private int entryType=0;
        private String name = "";
        private String groupName = "";
        private String filePath = "";
        private String linkName = "";
        private String userName = "";
        private String version = "";    
        private long size = 0;
        /**
         * -1 means no modification time has been set; getLength treats any other value as the
         * signal to report actualSize.
         */
        private long modTime = -1;
        private long position = 0;
        /**
         * Returned by getLength once modTime is set; stays -1 until setActualSize is called.
         */
        private long actualSize=-1;
        /**
         * Starts as the eight mode bytes the constructor writes through setMode("644"); setMode
         * and setContent replace it.
         */
        private byte[] content = null;
        private byte[] extraHeader=null;
        private InputStream inputStream = null;
        private byte[] payload = EMPTY_BYTES;
	/**
	 * Built lazily over payload by openStream and dropped by setPayload, so a new payload gets a
	 * fresh stream.
	 */
	private InputStream cachedStream = null;
        private boolean extended = false;
        private boolean valid = true;
        private byte[] checksum = EMPTY_BYTES;
        private OutputStream outputStream = null;

	public TarEntry() {
		setMode("644");
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isExtended() {
		return extended;
	}

	public boolean isDirectory() {
		return directory;
	}

	public int getUid() {
		return uid;
	}

	public String getEntryType() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public String getGroupName() {
		return groupName;
	}

	public long getModTime() {
		return modTime;
	}

	public int getGid() {
		return gid;
	}

	public long getPosition() {
		return position;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getLength() {
		// With modTime set, actualSize is returned even if still -1; otherwise the length of the
		// file at filePath is read when it exists, and -1 when it does not.
		if (modTime != -1) {
			return actualSize;
		}

		if (new File(filePath).exists()) {
			return new File(filePath).length();
		}

		return -1;
	}

	public int getEntryTypeValue() {
		return entryType;
	}

	public String getLinkName() {
		return linkName;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isSparse() {
		return sparse;
	}

	public String getMagic() {
		return TarUtils
				.asciiString(content, 4, 3);
	}

	public byte[] getContent() {
		return content;
	}

	public byte[] getExtraHeader()
        {
            return extraHeader;
        }

	public String getVersion() {
		return version;
	}

	public byte[] getPayload() {
		return payload;
	}

	public byte[] getChecksum() {
		return checksum;
	}

	public String getChecksumString() {
		return TarUtils.toHex(
				TarUtils.copyFirst(8, checksum));
	}

	public void setValid(boolean v) {
		this.valid = v;
	}

	public void setExtended(boolean u) {
		this.extended = u;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setModTime(long modTime) {
		this.modTime = modTime;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setActualSize(long actualSize) {
		this.actualSize = actualSize;
	}

	public void setEntryType(int entryType) {
		this.entryType = entryType;

		// 1 clears the directory flag, 2 and 3 set it, and any other value leaves it as it was.
		if (entryType == 1) {
			directory = false;
		}

		if (entryType == 2) {
			directory = true;
		}

		if (entryType == 3) {
			directory = true;
		}
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setUserName(String s) {
		// Null becomes an empty string, so userName is never null through this setter.
		this.userName = s == null ? ""
				: s;
	}

	public void setSparse(boolean sparse) {
		this.sparse = sparse;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setMode(String s) {
		// Requires exactly three ASCII bytes, each '0' to '7' (0x30 to 0x37), else
		// ArchiveException 129: "755" passes, while "75" and "758" throw.
		byte[] bytes = TarUtils.toAsciiBytes(s);

		if (bytes.length != 3) {
			throw new ArchiveException(
					129,
					"Invalid tar permissions format. "
							+ "Must be three digits from 0 to 7.");
		}

		for (int i = 0; i < 3; i++) {
			if (bytes[i] < 0x30 || bytes[i] > 0x37) {
				throw new ArchiveException(
						129,
						"Invalid tar permissions format. "
								+ "Must be three digits from 0 to 7.");
			}
		}

                        // Replaces content with a new 8-byte array, so "755" becomes the text
                        // 0100755 followed by a zero byte.
                        content = encodeMode(bytes);
	}

	public void setExtraHeader(byte[] extraHeader) {
		this.extraHeader = extraHeader;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
		this.cachedStream = null;
	}

	public void setChecksum(byte[] checksum) {
		// A null checksum is ignored and the previous one kept.
		if (checksum != null) {
			this.checksum = checksum;
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A fresh entry is built through setters instead of super.clone(), so the constructor's
		// 644 mode is overwritten by the copied content. Input stream, payload and checksum are
		// handed over as the same references, cachedStream starts empty, and outputStream stays
		// null.
		TarEntry tarEntry = new TarEntry();

		tarEntry.setUid(uid);
		tarEntry.setGid(gid);
		tarEntry.setLinkName(linkName);
		tarEntry.setSparse(sparse);
		tarEntry.setPosition(position);
		tarEntry.setExtraHeader(TarUtils.copyOf(extraHeader));
		tarEntry.setName(name);
		tarEntry.setSize(size);
		tarEntry.setGroupName(groupName);
		tarEntry.setModTime(modTime);
		tarEntry.setFilePath(filePath);
		tarEntry.setActualSize(actualSize);
		tarEntry.setInputStream(inputStream);
		tarEntry.setContent(TarUtils.copyOf(content));
		tarEntry.setVersion(version);
		// setDirectory runs after setEntryType, so the copy keeps the source's directory flag even
		// where entryType alone would have set it differently.
		tarEntry.setEntryType(entryType);
		tarEntry.setUserName(userName);
		tarEntry.setDirectory(directory);
		tarEntry.setPayload(payload);
		tarEntry.setValid(valid);
		tarEntry.setExtended(extended);
		tarEntry.setChecksum(checksum);

		return tarEntry;
	}

	public static byte[] encodeMode(byte[] value) {
		byte[] mode = new byte[8];

		writeMode(value, mode);

		return mode;
	}

	public static void writeMode(byte[] value, byte[] mode) {
		// No length checks here: value needs at least three bytes and mode at least eight, or an
		// ArrayIndexOutOfBoundsException is thrown; setMode validates its input before reaching
		// this.
		mode[0] = 0x30;
		mode[1] = 0x31;
		mode[2] = 0x30;
		mode[3] = 0x30;
		mode[4] = value[0];
		mode[5] = value[1];
		mode[6] = value[2];
		mode[7] = 0;
	}

	InputStream openStream() {
		// A non-empty payload always wins over the input stream, and the same stream object is
		// returned on every call until setPayload, so its read position carries over between calls.
		if (payload != null && payload.length > 0) {
			if (cachedStream == null) {
				cachedStream = new ByteArrayInputStream(payload);
			}

			return cachedStream;
		}

		// An empty or null payload falls back to the input stream field, which may itself be null.
		return getInputStream();
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}	
}
