/*
 * Tests RecordingService against a fake microphone. ShadowAudioRecord reads from the static mic
 * queue. Each read releases one permit on asked, so the test knows the recording thread has
 * consumed the previous chunk and is waiting for the next. Recorded files are encrypted; decrypt
 * reads them back through FipsWrapper with the database password. The tests cover appending a
 * second span, ignoring a second start while recording, ending the recording when the service is
 * destroyed, and deleting a file from the manager. PlayerTest reuses plugMic, openRecorder,
 * recordSpan, chunk and pcm, so this static state is shared across both classes.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.AudioRecord;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.t2.fcads.FipsWrapper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.zaldezo.pe.classes.DatabaseHelper;
import org.zaldezo.pe.classes.PreferenceHelper;
import org.zaldezo.pe.classes.RecordingService;

public class RecordingTest extends AppTest {

	/** What the microphone hears: each read of the recorder waits for one chunk of 320 samples. */
	static final LinkedBlockingQueue<short[]> mic = new LinkedBlockingQueue<short[]>();
	/**
	 * Starts empty. Each read adds one permit, so tryAcquire waits for the recorder to ask for its
	 * next chunk.
	 */
	static final Semaphore asked = new Semaphore(0);
	/**
	 * The last thread that read from the microphone, which the tests join to wait for a recording
	 * to end.
	 */
	static Thread recorder;

	@Before
	public void plug() {
		plugMic();
	}

	@After
	public void unplug() {
		unplugMic();
	}

	static void unplugMic() {
		ShadowAudioRecord.clearSource();
		RecordingService.stopService(RuntimeEnvironment.getApplication());
	}

	static void plugMic() {
		// Stops any service left running before clearing the queue and permits, so each test
		// starts with no chunks and no permits.
		RecordingService.stopService(RuntimeEnvironment.getApplication());
		mic.clear();
		asked.drainPermits();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// Records the reading thread and signals the read before blocking for up to 10 s
				// on the queue. The copy takes size shorts, so a chunk must hold at least that
				// many. If no chunk arrives, poll returns null, the copy throws and the exception
				// is swallowed. The read still reports size shorts.
				recorder = Thread.currentThread();
				asked.release();
				try {
					System.arraycopy(mic.poll(10, TimeUnit.SECONDS), 0, buffer, offset, size);
				} catch (Exception e) {
				}
				return size;
			}
		});
	}

	/** Opens the Record screen and creates the service it started, as Android would. */
	static RecordingActivity openRecorder() {
		RecordingActivity a = start(RecordingActivity.class, null);
		// getNextStartedService returns the intent that the activity started. create then runs the
		// service's onCreate.
		Robolectric.buildService(RecordingService.class, shadowOf(a.getApplication()).getNextStartedService()).create();
		return a;
	}

	/** Records a chunk, one with imaginal exposure on, and the one heard as Stop is pressed. */
	static void recordSpan(RecordingActivity a, short[] plain, short[] imaginal, short[] last) throws Exception {
		// Record starts the reading thread. The first permit shows it is blocked in a read, and
		// idling lets the button switch to Stop.
		a.findViewById(R.id.btnRecord).performClick();
		assertTrue(asked.tryAcquire(10, TimeUnit.SECONDS));
		idle();
		assertEquals(a.getString(R.string.recording_stop), ((Button) a.findViewById(R.id.btnRecord)).getText().toString());
		hear(plain);
		// Imaginal is switched on while the recorder waits for its next read, so exactly the chunk
		// that read returns goes to the imaginal file.
		a.findViewById(R.id.btnImaginal).performClick();
		hear(imaginal);
		a.findViewById(R.id.btnImaginal).performClick();
		a.findViewById(R.id.btnRecord).performClick();
		// Stop is pressed while a read is still blocked. This chunk releases that read, is still
		// written to the full file, and lets the thread end before join returns.
		mic.put(last);
		recorder.join(10000);
		idle();
	}

	/** Returns once the recorder has written the chunk and reads again. */
	static void hear(short[] chunk) throws Exception {
		mic.put(chunk);
		assertTrue(asked.tryAcquire(10, TimeUnit.SECONDS));
	}

	static short[] chunk(int k) {
		short[] c = new short[320];
		for (int i = 0; i < c.length; i++)
			c[i] = (short) (k * 1000 + i * 97 - 16000);
		return c;
	}

	/** 16-bit PCM as RecordingService stores it. */
	static byte[] pcm(short[]... chunks) {
		// 320 shorts at two bytes each gives 640 bytes per chunk.
		ByteBuffer b = ByteBuffer.allocate(chunks.length * 640).order(ByteOrder.LITTLE_ENDIAN);
		for (short[] c : chunks)
			for (short s : c)
				b.putShort(s);
		return b.array();
	}

	static byte[] decrypt(File file) throws Exception {
		File plain = File.createTempFile("plain", null);
		// Writes the decrypted bytes to a temporary file and returns its contents.
		FipsWrapper.getInstance(null).processBinaryFile(file.getAbsolutePath(), plain.getAbsolutePath(), -1, DatabaseHelper.dbPassword);
		return Files.readAllBytes(plain.toPath());
	}

	@Test
	public void recordsEncryptedFilesAndAppendsTheNextSpan() throws Exception {
		PreferenceHelper.setLastSessionId(3);
		RecordingActivity a = openRecorder();
		recordSpan(a, chunk(0), chunk(1), chunk(2));
		File full = RecordingActivity.getRecordingFile(a, 3, 0, false);
		File imaginal = RecordingActivity.getRecordingFile(a, 3, 0, true);
		// The raw files differ from the plain PCM, while their decrypted forms match it.
		assertFalse(Arrays.equals(pcm(chunk(0), chunk(1), chunk(2)), Files.readAllBytes(full.toPath())));
		assertFalse(Arrays.equals(pcm(chunk(1)), Files.readAllBytes(imaginal.toPath())));
		assertArrayEquals(pcm(chunk(0), chunk(1), chunk(2)), decrypt(full));
		assertArrayEquals(pcm(chunk(1)), decrypt(imaginal));

		// A second span on the same session appends: the full file grows to six chunks and the
		// imaginal file to chunk(1) then chunk(4).
		recordSpan(a, chunk(3), chunk(4), chunk(5));
		assertArrayEquals(pcm(chunk(0), chunk(1), chunk(2), chunk(3), chunk(4), chunk(5)), decrypt(full));
		assertArrayEquals(pcm(chunk(1), chunk(4)), decrypt(imaginal));

		// a recording started twice at once runs once
		RecordingService service = RecordingService.getService();
		service.startRecording();
		service.startRecording();
		assertTrue(asked.tryAcquire(10, TimeUnit.SECONDS));
		// The first start triggers one read. No second permit within one second shows the
		// duplicate start opened no second reader.
		assertFalse(asked.tryAcquire(1, TimeUnit.SECONDS));
		service.stopRecording();
		// Releases the read still blocked after stopRecording so the thread can end.
		mic.put(chunk(6));
		recorder.join(10000);
	}

	@Test
	public void destroyedServiceEndsItsRecording() throws Exception {
		PreferenceHelper.setLastSessionId(1);
		RecordingActivity a = openRecorder();
		a.findViewById(R.id.btnRecord).performClick();
		assertTrue(asked.tryAcquire(10, TimeUnit.SECONDS));
		hear(chunk(0));
		RecordingService service = RecordingService.getService();
		// The chunk fed after onDestroy releases the blocked read, and it is still written. The
		// file ends with chunk(0) and chunk(1), and release has left the AudioRecord
		// uninitialized.
		service.onDestroy();
		mic.put(chunk(1));
		recorder.join(10000);
		assertFalse(recorder.isAlive());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, service.audioRecord.getState());
		assertArrayEquals(pcm(chunk(0), chunk(1)), decrypt(RecordingActivity.getRecordingFile(a, 1, 0, false)));
	}

	@Test
	public void managerDeletesTheConfirmedRecording() throws Exception {
		PreferenceHelper.setLastSessionId(1);
		recordSpan(openRecorder(), chunk(0), chunk(1), chunk(2));
		RecordingManagerActivity m = start(RecordingManagerActivity.class, null);
		ListView list = (ListView) m.findViewById(R.id.list);
		// One span makes two files, the full recording and the imaginal one. The imaginal file is
		// listed second.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Session1A_imaginal.pcm",
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());

		// The item click asks for confirmation. Negative keeps both files; positive deletes only
		// the imaginal file.
		list.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(RecordingActivity.getRecordingFile(m, 1, 0, false).exists());
		assertFalse(RecordingActivity.getRecordingFile(m, 1, 0, true).exists());
	}
}
