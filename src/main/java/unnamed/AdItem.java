/*
 * Turns an XML byte payload into a list of AdItem objects. parseAds walks nested adlist and ad
 * elements with XmlParser, copies recognised child tags into the public fields of a fresh AdItem,
 * and appends each item to the result. Other elements are skipped and unknown field tags are
 * logged. Any exception ends parsing but keeps what was already collected.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public final class AdItem {
   /**
    * Set only by parseAds and, being private, read only by toString.
    */
   private String company;
   public String title;
   public String text;
   public String destUrl;
   public String phone;
   public int adPos;
   /**
    * Not set in the constructor, so it stays null unless a call_track tag is parsed, and toString
    * then prints null for it.
    */
   public String callTrack;
   public String type;
   public String pic;
   public String bigPic;
   public boolean visible;

   public AdItem() {
      this.company = "";
      this.title = "";
      this.text = "";
      this.destUrl = "";
      this.phone = "";
      this.adPos = 0;
      this.type = "";
      this.pic = "";
      this.bigPic = "";
      this.visible = false;
   }

   /**
    * Returns an empty list when src is null and never returns null; the list is created before the
    * try, so items added before an exception are still returned.
    */
   public static ArrayList parseAds(byte[] src) {
      ArrayList list = new ArrayList(5);
      if(null != src) {
         try {
            XmlParser parser = new XmlParser();
            parser.setInput(new ByteArrayInputStream(src), (String)null);
            // This first result is discarded and its name is never checked, so the loop below
            // starts matching from the tag after it.
            parser.nextTag();

            while(2 == parser.nextTag()) {
               if("adlist".equals(parser.getName())) {
                  while(2 == parser.nextTag()) {
                     if("ad".equals(parser.getName())) {
                        AdItem item = new AdItem();

                        // The value is read for every tag, including unrecognised or empty-named
                        // ones, and a repeated tag overwrites the earlier value in the same item.
                        while(2 == parser.nextTag()) {
                           String tag = parser.getName();
                           String value = parser.nextText();
                           if(tag != null && tag.length() > 0) {
                              if("company".equals(tag)) {
                                 item.company = value;
                              } else if("title".equals(tag)) {
                                 item.title = value;
                              } else if("text".equals(tag)) {
                                 item.text = value;
                              } else if("dest_url".equals(tag)) {
                                 item.destUrl = value;
                              } else if("phone".equals(tag)) {
                                 item.phone = value;
                              } else if("ad_pos".equals(tag)) {
                                 // Any negative result is clamped to 0: if parseIntOr gives -3,
                                 // Math.max(0, -3) yields 0.
                                 item.adPos = Math.max(0, StringUtil.parseIntOr(value, 0));
                              } else if("call_track".equals(tag)) {
                                 item.callTrack = value;
                              } else if("type".equals(tag)) {
                                 item.type = value;
                              } else if("pic".equals(tag)) {
                                 item.pic = value;
                              } else if("bigpic".equals(tag)) {
                                 item.bigPic = value;
                              } else {
                                 Log.e("NewPanguAdItem", " Unsupported value: " + tag + "=" + value);
                              }
                           }
                        }

                        Log.d("NewPanguAdItem", "item: " + item);
                        if(null == list) {
                           list = new ArrayList(5);
                        }

                        item.visible = false;
                        list.add(item);
                     } else {
                        parser.skipSubTree();
                     }
                  }
               } else {
                  parser.skipSubTree();
               }
            }
         } catch (Exception e) {
            Log.e("NewPanguAdItem", "[parseXml]", e);
         }
      }

      return list;
   }

   @Override
   public final String toString() {
      // Prints company through callTrack only; type, pic, bigPic and visible are left out.
      StringBuilder builder = (new StringBuilder()).append("[company:").append(this.company).append(",title:").append(this.title).append(",m_strText:").append(this.text).append(",m_strDestUrl:").append(this.destUrl).append(",m_strPhone:").append(this.phone).append(",m_nAdPos:").append(this.adPos).append(",m_strCallTrack:").append(this.callTrack).append("]");
      return builder.toString();
   }
}
