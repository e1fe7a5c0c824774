/*
 * Holds a Display, camera info, and a float width and height.
 */
package imaging

import android.view.Display
import androidx.camera.core.impl.CameraInfoInternal

class ZoomCalculation(val display: Display, val cameraInfo: CameraInfoInternal, val width: Float, val height: Float)
