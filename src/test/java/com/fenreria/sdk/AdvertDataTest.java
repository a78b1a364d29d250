/*
 * Checks that AdvertData maps its JSON fields losslessly through Gson and survives a Parcel round
 * trip, including the nested extra, trackers, app_ext and the attached AdObject, and that a
 * near-empty object comes back with null parts.
 */
package com.fenreria.sdk;

import static org.junit.Assert.*;

import android.os.Parcel;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertDataTest {
    private final Gson gson = new Gson();

    /**
     * Writes, rewinds and reads back; dataAvail 0 proves the reader consumed exactly the bytes the
     * writer wrote, so any mismatch in field order or count fails here.
     */
    private AdvertData roundTrip(AdvertData ad) {
        Parcel p = Parcel.obtain();
        ad.writeToParcel(p, 0);
        p.setDataPosition(0);
        AdvertData back = AdvertData.CREATOR.createFromParcel(p);
        assertEquals(0, p.dataAvail());
        return back;
    }

    @Test
    public void readsJsonAndSurvivesParcel() {
        String json = """
            {"impid":"i1","styleid":"s2","type":"banner","order_id":"o","sid":"si","crid":"c",
             "click_id":"k","source":"src","bill_type":"cpm","landing_page_version":7,
             "extra":{"a":[1,{"b":"x"}]},"clicktrackers":["http://c/1","http://c/2"],
             "imptrackers":[{"imp_dup_time":3,"imp_min_rate":0.5,"imp_min_time":2,"urls":["http://i/1"]}],
             "config":{"show_time":5},"app_ext":{"bundle":"b.c","app_name":"App","icon":"http://ic"},
             "entry_stat":{"entry_play":"p"}}""";
        AdvertData ad = gson.fromJson(json, AdvertData.class);
        // Equality of the Gson trees shows that every JSON field is read into the object and
        // written back unchanged.
        assertEquals(JsonParser.parseString(json), gson.toJsonTree(ad));
        ad.setAdObject(AdObject.fromJson("{\"t\":1}", "s2"));
        AdvertData back = roundTrip(ad);
        assertEquals(gson.toJsonTree(ad), gson.toJsonTree(back));
        assertEquals(ad.getAdObject().toString(), back.getAdObject().toString());

        // An object holding only impid must round-trip with a null extra and a null AdObject, so
        // null handling in the parcel code is covered too.
        back = roundTrip(gson.fromJson("{\"impid\":\"i\"}", AdvertData.class));
        assertEquals("i", back.getImpId());
        assertNull(back.getExtra());
        assertNull(back.getAdObject());
    }
}
