/*
 * Completion follows release, so a done completer means the recorder is released; a throwing
 * release leaves it pending.
 */
package camerax.handlers

import audio.AudioSource
import concurrent.Completer

/** Releases the audio source's recorder, then completes. */
class TaskRunnable(val target: Any, val kind: Int, val completer: Completer) : Runnable {
    override fun run() {
        (target as AudioSource).audioRecord.release()
        completer.set(null)
    }
}
