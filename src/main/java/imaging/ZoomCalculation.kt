package imaging

import android.view.Display
import androidx.camera.core.impl.H_2

class ZoomCalculation(val display: Display, val cameraInfo: H_2, val width: Float, val height: Float)
