/*
 * Unit checks for several small standalone classes: TarEntry header fields, cloning, stream and
 * length resolution; NumericCheckFunction; and Db2StringFormatter. Each test builds its object
 * directly and drives it through setters and getters, with a JUnit temporary folder supplying the
 * file used for length checks.
 */
package RenvoZa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmallPartsTest {
    @TempDir
    File folder;

    @Test
    void tarEntryModeAndType() {
        TarEntry entry = new TarEntry();
        // A new entry starts with mode 644, kept in getContent as these ASCII digits with a
        // trailing zero byte, and getMagic reports it.
        assertArrayEquals(new byte[] {'0', '1', '0', '0', '6', '4', '4', 0}, entry.getContent());
        assertEquals("644", entry.getMagic());
        entry.setMode("755");
        assertEquals("755", entry.getMagic());
        // Modes that are not three octal digits, whether two digits or characters outside 0-7, are
        // rejected with code 129.
        assertEquals(129, assertThrows(ArchiveException.class, () -> entry.setMode("64")).getCode());
        assertEquals(129, assertThrows(ArchiveException.class, () -> entry.setMode("8a1")).getCode());
        // Entry types 2 and 3 count as directories, 1 does not.
        entry.setEntryType(2);
        assertTrue(entry.isDirectory());
        entry.setEntryType(1);
        assertFalse(entry.isDirectory());
        entry.setEntryType(3);
        assertTrue(entry.isDirectory());
    }

    @Test
    void tarEntryCloneStreamsAndLength() throws Exception {
        TarEntry entry = new TarEntry();
        entry.setName("a.txt");
        // Nine bytes are set, yet getChecksumString renders only the first eight as two-digit hex.
        entry.setChecksum(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9});
        entry.setGid(7);
        entry.setLinkName("b.txt");
        entry.setSparse(true);
        entry.setPosition(512);
        entry.setExtraHeader(new byte[] {1});
        TarEntry copy = (TarEntry) entry.clone();
        // getEntryType returns the name given through setName.
        assertEquals("a.txt", copy.getEntryType());
        assertEquals("7 b.txt true 512 1", copy.getGid() + " " + copy.getLinkName() + " " + copy.isSparse() + " " + copy.getPosition() + " "
                + copy.getExtraHeader()[0]);
        assertArrayEquals(entry.getContent(), copy.getContent());
        // The clone's content array holds equal bytes but is a separate array, so changing one
        // entry's header does not touch the other.
        assertNotSame(entry.getContent(), copy.getContent());
        assertEquals("0102030405060708", entry.getChecksumString());

        InputStream input = new ByteArrayInputStream(new byte[] {9});
        entry.setInputStream(input);
        assertSame(input, entry.openStream());
        // Once a payload is set, openStream returns a stream over those bytes and hands back the
        // same stream on later calls.
        entry.setPayload(new byte[] {4, 5});
        InputStream stream = entry.openStream();
        assertEquals(4, stream.read());
        assertSame(stream, entry.openStream());

        File file = new File(this.folder, "f.bin");
        entry.setFilePath(file.getPath());
        // The file does not exist yet, so the length is -1; once 3 bytes are written it reports 3.
        assertEquals(-1, entry.getLength());
        Files.write(file.toPath(), new byte[3]);
        assertEquals(3, entry.getLength());
        entry.setActualSize(42);
        entry.setModTime(1000);
        // An explicit actual size takes precedence over the file's length.
        assertEquals(42, entry.getLength());
    }

    @Test
    void numericCheckFunction() throws Exception {
        NumericCheckFunction function = new NumericCheckFunction();
        assertEquals("true", function.evaluate("123", null));
        // Only plain digit strings count: a letter, a minus sign, the empty string and null all
        // give false.
        for (String value : new String[] {"12a", "-1", "", null}) {
            assertEquals("false", function.evaluate(value, null));
        }
        // With a two-element argument array the first element replaces "true" and the second
        // replaces "false".
        assertEquals("yes", function.evaluate("7", new String[] {"yes", "no"}));
        assertEquals("no", function.evaluate("x", new String[] {"yes", "no"}));
    }

    @Test
    void db2StringFormatterEscapes() throws Exception {
        Db2StringFormatter formatter = new Db2StringFormatter();
        // Single quotes are doubled, null and empty both yield "", and whitespace is kept as it
        // is.
        assertEquals("it''s", formatter.format("it's", null));
        assertEquals("", formatter.format(null, null));
        assertEquals("", formatter.format("", null));
        assertEquals("   ", formatter.format("   ", null));
        assertTrue(Marker.class.isAssignableFrom(ExtensionMarker.class));
    }
}
