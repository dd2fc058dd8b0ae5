/*
 * Feeds short M3U, PLS, ASX and XSPF texts through their parsers into one TrackInfoHolder, then
 * checks the entries and titles collected. Each parser appends to the holder's items list, and the
 * helper reads entries back from it by position.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistParsersTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test starts with an empty
	 * holder.
	 */
	private final TrackInfoHolder playlist = new TrackInfoHolder(
			new PlaylistLoader(RuntimeEnvironment.getApplication()), (byte) 0);

	private void assertEntry(int index, String url, String title) {
		// The items list holds untyped entries, so each one is cast back to TrackInfoHolder before
		// its fields are read.
		TrackInfoHolder entry = (TrackInfoHolder) playlist.items.get(index);
		assertEquals(url, entry.url);
		assertEquals(title, entry.title);
	}

	@Test
	public void m3uReadsLocationsWithExtinfTitles() throws IOException {
		// The EXTINF title attaches to the next location, "a.mp3". The header, the "# note"
		// comment and the blank line add nothing. The second location has no EXTINF, so it gets an
		// empty title.
		M3uParser.parse(new StringReader("#EXTM3U\r\n#EXTINF:12,First\r\na.mp3\r\n# note\r\n\r\nhttp://h/b.mp3\r\n"), playlist);
		assertEquals(2, playlist.items.size());
		assertEntry(0, "a.mp3", "First");
		assertEntry(1, "http://h/b.mp3", "");
	}

	@Test
	public void plsReadsEntriesInNumberOrder() throws IOException {
		// File2 comes before File1 in the text, yet the entries come out as one then two.
		// NumberOfEntries, Length1 and Version lines add no entries.
		PlsParser.parse(new StringReader("[playlist]\nNumberOfEntries=2\nFile2=http://h/two\nTitle2=Two\n"
				+ "File1=http://h/one\nTitle1=One\nLength1=-1\nVersion=2\n"), playlist);
		assertEquals(2, playlist.items.size());
		assertEntry(0, "http://h/one", "One");
		assertEntry(1, "http://h/two", "Two");
	}

	@Test
	public void asxReadsEntriesWithBareAmpersands() throws IOException {
		// The bare "&" in titles and in the href must not stop parsing. Only the first Ref of an
		// entry counts, and the entry without a Ref is dropped, so one item remains.
		AsxParser.parse(new StringReader("<ASX version=\"3.0\"><Title>Rock & Roll &lt;live&gt;</Title>"
				+ "<Entry><Title>News &amp; Talk</Title><Ref HREF=\"http://h/s?a=1&b=2\"/><Ref href=\"http://h/spare\"/>"
				+ "<Abstract>A &#38; B &&c</Abstract></Entry><entry><title>No ref</title></entry></ASX>"), playlist);
		assertEquals("Rock & Roll <live>", playlist.title);
		assertEquals(1, playlist.items.size());
		assertEntry(0, "http://h/s?a=1&b=2", "News & Talk");
		assertEquals("A & B &&c", ((TrackInfoHolder) playlist.items.get(0)).description);
	}

	@Test
	public void xspfReadsTracksApartFromThePlaylistTitle() throws IOException {
		// Title and creator outside trackList go to the holder itself. A track with no title
		// element gets an empty title.
		XspfParser.parse(new StringReader("<?xml version=\"1.0\"?><playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\">"
				+ "<title>Mix</title><creator>DJ</creator><trackList><track><location>one.ogg</location>"
				+ "<title>One</title><creator>Band</creator></track><track><location>two.ogg</location></track>"
				+ "</trackList></playlist>"), playlist);
		assertEquals("Mix", playlist.title);
		assertEquals("DJ", playlist.subtitle);
		assertEquals(2, playlist.items.size());
		assertEntry(0, "one.ogg", "One");
		assertEquals("Band", ((TrackInfoHolder) playlist.items.get(0)).subtitle);
		assertEntry(1, "two.ogg", "");
	}
}
