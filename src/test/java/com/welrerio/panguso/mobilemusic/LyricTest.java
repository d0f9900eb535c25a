/*
 * Checks the Lyric parser on LRC text given as UTF-8 bytes. Time tags order the lines, one line
 * can carry several tags, an offset tag shifts every line, and text without tags yields no line at
 * all.
 */
package com.welrerio.panguso.mobilemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welrerio.panguso.mobilemusic.lyrics.Lyric;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The LRC rules the player's lyric view follows. */
public class LyricTest {
    private static Lyric lyric(String text) throws Exception {
        return new Lyric(text.getBytes(StandardCharsets.UTF_8), "UTF-8");
    }

    @Test
    public void linesFollowTheirTimesAndRepeatedTags() throws Exception {
        Lyric l = lyric("[ti:Song]\n[00:10.50][01:00]Chorus\n[00:20.00]Verse\n");
        // Before any seek, the current line is the earliest one, Chorus at 10.5 s. The [ti:]
        // header does not make a line.
        assertEquals("Chorus", l.getCurrent());
        l.seekByTime(15000);
        assertEquals("Chorus", l.getCurrent());
        assertEquals("Verse", l.getNext());
        // At 61000 ms the player is past Chorus's second tag at 60 s, which is the last line, so
        // there is no next line.
        l.seekByTime(61000);
        assertEquals("Chorus", l.getCurrent());
        assertNull(l.getNext());
    }

    @Test
    public void offsetMovesEveryLine() throws Exception {
        Lyric l = lyric("[offset:+1000]\n[00:01.00]One\n[00:03.00]Two\n");
        // One sits at 1000 ms and Two at 3000 ms, so without the offset One would still be current
        // at 2500. The +1000 offset makes Two current, which means the lines move 1000 ms earlier.
        l.seekByTime(2500);
        assertEquals("Two", l.getCurrent());
    }

    @Test
    public void textWithoutTimesHasNoLines() throws Exception {
        assertNull(lyric("just words\nno times").getCurrent());
    }
}
