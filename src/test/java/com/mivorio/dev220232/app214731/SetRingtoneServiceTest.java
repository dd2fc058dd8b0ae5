/*
 * Starts SetRingtoneService through ServiceHost with an asset item, then reads the broadcast it
 * sends back. For each ringtone type, it checks that the default URI now serves a byte-exact copy
 * of the asset with only that type's flag set. A missing asset must give the error broadcast.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.database.Cursor;
import android.provider.MediaStore;
import java.io.InputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Prefix shared by the service's extra names and broadcast actions.
     */
    private static final String P = "com.mivorio.dev220232.app214731.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    private String setSound(String uri, int type) throws Exception {
        // A new host per call gives fresh service instances. startService only queues the intent,
        // and pump delivers it.
        ServiceHost host = ServiceHost.install();
        app.startService(new Intent(app, SetRingtoneService.class)
                .putExtra(P + "AUDIO_ITEM", new AudioItem(uri, "Chime", "", TrackType.ASSET))
                .putExtra(P + "AUDIO_FOLDER", "Audio20838")
                .putExtra(P + "RINGTONE_TYPE", type));
        host.pump();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is taken as the service's answer.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void eachTypeCopiesTheSoundAndMakesItTheDefault() throws Exception {
        byte[] sound;
        try (InputStream in = app.getAssets().open("Audio20838/chime_c.wav")) {
            sound = in.readAllBytes();
        }
        // Types and flag columns line up by index.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM};
        for (int i = 0; i < types.length; i++) {
            assertEquals(P + "RINGTONE_SET", setSound("chime_c.wav", types[i]));
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                assertArrayEquals(sound, in.readAllBytes());
            }
            try (Cursor row = app.getContentResolver().query(uri, flags, null, null, null)) {
                assertTrue(row.moveToFirst());
                // Only the column matching the type just set is 1. For TYPE_NOTIFICATION the row
                // reads 0, 1, 0.
                for (int f = 0; f < flags.length; f++) assertEquals(f == i ? 1 : 0, row.getInt(f));
            }
        }
    }

    @Test
    public void missingSoundBroadcastsError() throws Exception {
        // No asset of this name exists in Audio20838, so the copy fails.
        assertEquals(P + "ERROR", setSound("missing.wav", RingtoneManager.TYPE_RINGTONE));
    }
}
