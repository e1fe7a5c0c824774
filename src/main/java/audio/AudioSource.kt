/*
 * Holds an AudioRecord and an Executor; TaskRunnable releases the recorder.
 */
package audio

import android.media.AudioRecord
import java.util.concurrent.Executor

class AudioSource(val executor: Executor, val audioRecord: AudioRecord)
