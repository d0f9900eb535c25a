/*
 * Combines plain parser tests on Response with Robolectric screen tests. The parser tests pass
 * byte arrays straight to Response.parse and read single values by tag, lists of objects filled
 * from child elements or attributes, and the decoded content. The screen tests call
 * StandIns.start() and Host.hostServices() themselves, since the parser tests need neither, and
 * then drive the go-to-page dialog and the club row.
 */
package com.welrerio.panguso.mobilemusic;

import static com.welrerio.panguso.mobilemusic.Store.list;
import static com.welrerio.panguso.mobilemusic.Store.menu;
import static com.welrerio.panguso.mobilemusic.Store.store;
import static com.welrerio.panguso.mobilemusic.Store.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.transportservice.CatalogItem;
import com.welrerio.panguso.mobilemusic.transportservice.Content;
import com.welrerio.panguso.mobilemusic.transportservice.Response;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIns;

/**
 * The rules the store screens rest on: how a server reply is read, the song list's page bounds,
 * and the club catalogue's membership gate.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {

    @Test
    public void replyListsReadChildElementsOrAttributesAndMissingOnesAreNull() throws Exception {
        Response songs = Response.parse(("<r><pagecount>3</pagecount><item><topic>A(B)</topic><link>x?contentid=1</link></item>"
                + "<item><topic>C</topic></item><more><pagecount>9</pagecount></more></r>").getBytes("UTF-8"));
        // The top-level pagecount gives "3". The pagecount nested inside more, which is 9, is not
        // the one returned.
        assertEquals("3", songs.getValueByTag("pagecount"));
        List<Content> items = songs.getListByTag("item", Content.class);
        assertEquals(2, items.size());
        // Content fields are filled from each item's child elements. The second item has no link,
        // so its field stays null rather than empty.
        assertEquals("x?contentid=1", items.get(0).link);
        assertNull(items.get(1).link);
        // A tag with no elements returns null for the list instead of an empty list. An absent
        // single value is also null.
        assertNull(songs.getListByTag("policy", Content.class));
        assertNull(songs.getValueByTag("member"));

        Response groups = Response.parse("<r><item title=\"Hot\" url=\"http://h/c\" catalogtype=\"0\"><title>no</title></item></r>"
                .getBytes("UTF-8"));
        // This call fills fields from the element's attributes. The child title "no" is ignored,
        // so the title is "Hot".
        CatalogItem group = groups.getListByTagAndAttribute("item", CatalogItem.class).get(0);
        assertEquals("Hot", group.title);
        assertEquals("0", group.catalogtype);
    }

    @Test
    public void replyHonoursItsDeclaredEncodingAndANonXmlReplyIsRefused() throws Exception {
        // The bytes are GBK and the declaration says so. Reading them with the declared charset is
        // what gives back the same characters through both getValueByTag and getContent.
        Response gbk = Response.parse("<?xml version=\"1.0\" encoding=\"GBK\"?><r><des>帮助</des></r>".getBytes("GBK"));
        assertEquals("帮助", gbk.getValueByTag("des"));
        assertTrue(gbk.getContent().contains("帮助"));
        try {
            // A reply that is not XML makes parse throw IllegalArgumentException.
            Response.parse("<html>busy".getBytes("UTF-8"));
            fail("a reply that is not XML must fail, so the transport tries again");
        } catch (IllegalArgumentException expected) {
            // the transport's retry path
        }
    }

    /**
     * Opens the go-to menu, types the page into the dialog's page_num field, and confirms. It then
     * idles the main looper so the confirm handler has run when the helper returns.
     */
    private static void gotoPage(MobileMusicContentListActivity songs, String page) {
        menu(songs, MobileMusicContentListActivity.MENU_ITEM_GOTO);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.page_num)).setText(page);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goToPageAcceptsOnlyPagesOfTheList() throws Exception {
        StandIns.start();
        Host.hostServices();
        // Row 0 of the store opens a song list of 10 rows spread over 3 pages, so only page
        // numbers 1 to 3 are valid.
        MobileMusicContentListActivity songs = list(MobileMusicContentListActivity.class, tap(store(), 0), 10);
        TextView page = songs.findViewById(R.id.pageinfo);
        String invalid = songs.getText(R.string.invalid_pageno).toString();

        // Page 4 is past the last page and is refused with the invalid_pageno toast. The toasts
        // are reset afterwards so that the count at the end starts fresh.
        gotoPage(songs, "4");
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        gotoPage(songs, "");
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        // The empty entry is refused in the same way. Page 3 then loads and shows 3/3, and the
        // toast count stays at one, so a valid page adds no toast.
        gotoPage(songs, "3");
        assertTrue(MusicTests.runUntil(() -> "3/3".equals(page.getText().toString()), 15000));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void clubCatalogueIsClosedToNonMembers() throws Exception {
        StandIns.start();
        Host.hostServices();
        MobileMusicOnlineListActivity online = store();
        // Tapping the club row returns null, meaning no activity was started. The none_club_member
        // toast explains the refusal.
        assertNull(tap(online, 1));
        assertEquals(online.getText(R.string.none_club_member), ShadowToast.getTextOfLatestToast());
    }
}
