/*
 * A FrameLayout that lets the user place one photo inside a phone-case mask. setProject copies the
 * project's case document into a CaseEditor and renders its first group on a TextureViewPPM.
 * Slider, buttons, drags and pinches all end in updateUserMatrix, which edits the page-0 image
 * matrix, fits it to the image area, redraws and starts a background DPI check. The Done button
 * writes the edited model back to the project and saves it on a forked thread. setProject must run
 * before any image editing, because the matrix helpers dereference the editor, image area and data
 * source pool with !!.
 */
package de.brilaro.applib_mobilecase.mobilecase_editor

import android.content.Context
import android.content.res.Configuration
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.brilaro.wdg.Dimension
import com.brilaro.wdg.UtilBitmap

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.UIProperties
import de.brilaro.android.core.utils.UtilsAndroid
import de.brilaro.android.sourcemanager.SourceManager
import de.brilaro.applib_mobilecase.R
import de.brilaro.applib_mobilecase.model.saveCasePreview
import de.brilaro.applib_mobilecase.model.state.CaseStateProjectExisting
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.ui.task.editor_new.ActivityFilePicker
import de.brilaro.cewe.applib.core.ui.task.editor_new.CustomSeekBar
import de.brilaro.cewe.applib.core.ui.task.editor_new.CustomSeekBarWithMarker
import de.brilaro.cewe.applib.core.ui.task.editor_new.EditorGestureDetector
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPM
import de.brilaro.cewe.applib.core.ui.views.RotationView
import de.brilaro.cewe.applib.core.ui.views.editor.EditorBottombar
import de.brilaro.cewe.applib.core.utils.DebounceLock
import de.brilaro.cewe.applib.core.utils.fitMatrix
import de.brilaro.cewe.applib.core.utils.getImageMatrix
import de.brilaro.cewe.applib.core.utils.getRotationDegree
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib.core.utils.inverse
import de.brilaro.cewe.applib.core.utils.mappedPoint
import de.brilaro.cewe.applib.core.utils.mappedVector
import de.brilaro.cewe.applib.core.utils.setImageMatrix
import de.brilaro.cewe.cases.CWProjectCase
import de.brilaro.cewe.cases.CaseEditor
import de.brilaro.cewe.cases.ProjectDocumentCase
import de.brilaro.cewe.grendelppm.TextureViewPPM
import de.brilaro.cewe.grendelppm.context.RenderTheme
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.ThreadUtils
import de.brilaro.dsError.ErrorQueue
import de.brilaro.dsError.GlobalErrorQueue
import de.brilaro.wdg.android.AndroidGraphics

import kotlin.math.roundToInt

import std.datasource.DataSourcePool
import std.datasource.VFS
import std.datasource.abstractions.dao.Id

/**
 * The init block builds the views and registers a display listener, so owners should call finish
 * to unregister it.
 */
class ViewCaseEditor(context: Context) : FrameLayout(context) {
    private lateinit var mOverlayHelpView: View
    private lateinit var mOverlayText: AppCompatTextView
    private lateinit var mSeekBar: CustomSeekBarWithMarker
    private lateinit var mBottomBar: EditorBottombar
    private lateinit var mGestureDetector: EditorGestureDetector
    /**
     * True while the mask is shown at 270 degrees; onConfigurationChanged reads it to reapply the
     * rotation to the rebuilt views.
     */
    private var mIsProductMaskRotated = false
    /**
     * setMaskRotation replaces this with a new instance, so other code should read the field again
     * rather than keep the old reference.
     */
    private lateinit var mTextureViewCase: TextureViewPPM
    private var mDataSourcePool: DataSourcePool? = null
    private var mProject: CWProjectCase? = null
    /**
     * An edited copy of the project's document; the project only sees the changes when persistData
     * hands the model back.
     */
    private var mDocumentCase: ProjectDocumentCase? = null
    private var mModelEditor: CaseEditor? = null
    var onClickSwap: OnClickListener? = null
    var onClickCancel: OnClickListener? = null
    var onClickDone: OnClickListener? = null
    var onClickRotateProduct: OnClickListener? = null
    /**
     * Supplies the minimum DPI per area; checkDPI raises an IllegalStateException, which is
     * logged, while it is null.
     */
    internal var mProjectCheck: ProjectCheckPPM? = null
    /**
     * The last DPI worker, passed back into ThreadUtils.switchThread on each new check.
     */
    private var checkerThread: Thread? = null
    /**
     * Last slider value in degrees, between -45 and 45; slider moves rotate the image by the
     * difference from this value.
     */
    private var mRotation = 0
    private lateinit var mRotationTextView: TextView
    private lateinit var mRotationResetButton: View
    /**
     * Holds a Surface.ROTATION_* constant, which picks the layout in init and the padding in
     * setMaskRotation.
     */
    private var mScreenRotation = 0
    private val mDisplayManager: DisplayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    private val mDisplayListener: DisplayManager.DisplayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayChanged(displayId: Int) {
            val lastRotation = mScreenRotation
            mScreenRotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
            // on phones, flipping between the two landscape sides needs the other layout
            if (mScreenRotation == Surface.ROTATION_90 && !UIProperties.IsScreenTablet() && lastRotation == Surface.ROTATION_270 ||
                mScreenRotation == Surface.ROTATION_270 && !UIProperties.IsScreenTablet() && lastRotation == Surface.ROTATION_90
            ) {
                // Nothing happens here until setActivity has supplied the activity.
                mActivity?.recreate()
            }
        }

        override fun onDisplayRemoved(displayId: Int) {}
    }
    private var mActivity: ActivityCaseEditor? = null

    /**
     * Gestures swap between these themes so a grid is drawn only while the user moves or rotates.
     */
    private fun getRenderTheme(style: Int): RenderTheme {
        return RenderTheme.fromStyle(context, null, style)
    }

    /**
     * Runs from the constructor and again after removeAllViews in onConfigurationChanged, so every
     * lateinit view field is bound again to the new layout.
     */
    private fun init() {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        mScreenRotation = display.rotation

        // On a phone held in ROTATION_270, the mirrored left-hand layout is used.
        if (mScreenRotation == Surface.ROTATION_270 && !UIProperties.IsScreenTablet()) {
            LayoutInflater.from(context).inflate(R.layout.project_editor_grendel_left_hand, this)
        } else {
            LayoutInflater.from(context).inflate(R.layout.project_editor_grendel, this)
        }

        mBottomBar = findViewById(R.id.case_editor_bottom_bar)
        mSeekBar = findViewById<CustomSeekBarWithMarker>(R.id.case_editor_seekbar)

        mTextureViewCase = findViewById<TextureViewPPM>(R.id.case_editor_render_view).apply {
            renderTheme = getRenderTheme(R.style.renderThemeMobileCaseEditor)
        }
        mRotationTextView = findViewById(R.id.case_editor_text_rotation)

        mOverlayText = findViewById<AppCompatTextView>(R.id.case_editor_overlay_warning)
        mOverlayHelpView = this.findViewById<View>(R.id.case_editor_overlay_helper).apply {
            setOnClickListener {
                it.visibility = GONE
                mOverlayText.visibility = GONE
            }
        }
        findViewById<ImageView>(R.id.case_editor_dpi_warning).apply {
            this.isClickable = true
            this.setOnClickListener {
                if (mOverlayText.visibility == GONE) {
                    mOverlayText.visibility = VISIBLE
                    mOverlayHelpView.visibility = VISIBLE
                } else {
                    mOverlayText.visibility = GONE
                    mOverlayHelpView.visibility = GONE
                }
            }
        }


        // The slider covers ±45 degrees; the rotate-90 button covers the quarter turns.
        mSeekBar.minValue = -45
        mSeekBar.maxValue = 45
        mSeekBar.setValueListener(object : CustomSeekBar.SeekBarListener {
            override fun onStart() {
                mTextureViewCase.renderTheme = getRenderTheme(R.style.renderThemeMobileCaseEditorGridRotate)
            }

            override fun onChangedValue(value: Int) {
                // Example: going from 10 to 15 gives a delta of 5, and only those 5 degrees are
                // added to the accumulated matrix.
                val delta = value - mRotation
                mRotation = value
                rotateImage(delta.toFloat())
                mRotationTextView.text = value.toString()
                checkRotationResetButtonVisibility()
            }

            override fun onDone() {
                mTextureViewCase.renderTheme = getRenderTheme(R.style.renderThemeMobileCaseEditor)
            }
        })

        mBottomBar.setListener(EditorBottombar.ButtonShorthand.DONE) {
            // persistData runs before the external callback, so the save has started before the
            // caller reacts.
            persistData()
            onClickDone?.onClick(it)
        }

        mBottomBar.setListener(EditorBottombar.ButtonShorthand.CANCEL) {
            onClickCancel?.onClick(it)
        }

        mBottomBar.setListener(EditorBottombar.ButtonShorthand.ROTATE) {
            onClickRotateProduct?.onClick(it)
        }

        mBottomBar.setListener(EditorBottombar.ButtonShorthand.SWAP) {
            onClickSwap?.onClick(it)
        }

        findViewById<View>(R.id.case_editor_rotate_90).setOnClickListener {
            // Turns the image a quarter turn without changing mRotation; since the slider shows
            // rotation modulo 90, its value stays valid.
            rotateImage(-90f)
        }

        mRotationResetButton = findViewById<View>(R.id.case_editor_reset_rotation).apply {
            setOnClickListener {
                mRotation = 0
                // Rotating by 360 minus the current angle brings the image back upright, e.g. 30
                // degrees plus 330 gives 360.
                rotateImage(360f - getUserImageMatrix().getRotationDegree())
                mSeekBar.resetRotation()
            }
        }
        // Before setProject there is no image area, so only mRotation decides the button's
        // visibility here.
        checkRotationResetButtonVisibility()

        mGestureDetector = EditorGestureDetector(object : EditorGestureDetector.EditorGestureListener {
            override fun onDrag(x: Float, y: Float) {
                moveImage(x, y)
            }

            override fun onZoom(zoom: Float, x: Float, y: Float) {
                zoomImage(zoom, x, y)
            }

            override fun onStart() {
                mTextureViewCase.renderTheme = getRenderTheme(R.style.renderThemeMobileCaseEditorGridMove)
            }

            override fun onDone() {
                mTextureViewCase.renderTheme = getRenderTheme(R.style.renderThemeMobileCaseEditor)
            }
        })

        mTextureViewCase.setOnTouchListener { _, event ->
            mGestureDetector.onMotionEvent(event)
            // Returning true consumes every event, so the gesture detector receives the whole
            // touch sequence.
            true
        }

        // Set on every init, so any listener assigned from outside is replaced after a
        // configuration change; taps within 500 ms of an accepted one are dropped.
        onClickRotateProduct = OnClickListener {
            debounceLock.tryDebounced(500L, Runnable {
                toggleRotation()
            })
        }
    }

    val debounceLock = DebounceLock()

    /**
     * Shows the reset button only when the slider or the image has a non-zero rotation. For
     * example, slider 0 with an image at 90 degrees shows it. INVISIBLE keeps the button's space
     * in the layout.
     */
    fun checkRotationResetButtonVisibility() {
        // the reset button is hidden while neither the slider nor the image is rotated
        var showButton = mRotation == 0
        if (getUserAreaImage() != null) {
            // Rounding lets small floating-point leftovers such as 0.3 degrees count as unrotated.
            val imageRotation = getUserAreaImage()!!.getImageMatrix().getRotationDegree().roundToInt()
            showButton = showButton and (imageRotation == 0)
        }
        mRotationResetButton.visibility = if (showButton) INVISIBLE else VISIBLE
    }

    /**
     * Does nothing until setProject has created the editor. The model is set on the calling
     * thread, and the save and preview run on a forked thread.
     */
    private fun persistData() {
        val modelEditor = mModelEditor ?: return
        mProject?.let { project ->
            project.setModel(modelEditor.model)
            Forked.forkRunIgnoreInterrupt {
                project.asyncSave(CWProject.SafeKind.User)
                saveCasePreview(project, context)
            }
        }
    }

    /**
     * mDataSourcePool is set only by setProject, so this needs setProject to have run first.
     */
    fun setUserImageIdCropCenter(id: Id) {
        mModelEditor?.setUserImageCropCenter(mDataSourcePool!!, GroupId.Page0, id)
        updateImage()
    }

    fun setUserImageId(id: Id) {
        mModelEditor?.setUserImage(GroupId.Page0, id)
        updateImage()
    }

    fun isMaskRotated() = mIsProductMaskRotated

    /**
     * Builds a fresh render view with new padding, renders the document into it and swaps it into
     * the RotationView. The largest old padding is reused. A fixed 24 dp padding goes on the side
     * that faces up at the given mask and screen rotation.
     */
    fun setMaskRotation(rotation: Int) {
        val padding = intArrayOf(
            mTextureViewCase.paddingStart,
            mTextureViewCase.paddingTop,
            mTextureViewCase.paddingEnd,
            mTextureViewCase.paddingBottom
        )
        mTextureViewCase = TextureViewPPM(context)
        // The array always has four entries, so maxOrNull cannot return null here.
        val maxPadding = padding.maxOrNull()!!
        val topPadding = UIProperties.dipToPix(24f)
        if (rotation == 0) {
            if (mScreenRotation == Surface.ROTATION_270 || mScreenRotation == Surface.ROTATION_90) {
                mTextureViewCase.setPadding(maxPadding, 0, maxPadding, 0)
            } else {
                mTextureViewCase.setPadding(0, topPadding, 0, maxPadding)
            }
        } else {
            if (mScreenRotation == Surface.ROTATION_90) {
                mTextureViewCase.setPadding(0, maxPadding, 0, topPadding)
            } else if (mScreenRotation == Surface.ROTATION_270) {
                mTextureViewCase.setPadding(0, topPadding, 0, maxPadding)
            } else {
                mTextureViewCase.setPadding(topPadding, 0, maxPadding, 0)
            }
        }
        mTextureViewCase.renderTheme = getRenderTheme(R.style.renderThemeMobileCaseEditor)
        mDocumentCase?.first()?.let {
            mTextureViewCase.renderGroup(mDataSourcePool!!, it)
        }
        val textureRotator = findViewById<RotationView>(R.id.case_editor_render_view_rotator)
        textureRotator.setRotation(rotation)
        textureRotator.swapChild(mTextureViewCase)
        textureRotator.requestLayout()
        // The new instance needs the touch listener again, because it was set on the replaced
        // view.
        mTextureViewCase.setOnTouchListener { _, event ->
            mGestureDetector.onMotionEvent(event)
            true
        }
        postInvalidate()
    }

    /**
     * Flips between 0 and 270 degrees and updates the button icon to match.
     */
    fun toggleRotation() {
        if (mIsProductMaskRotated) {
            mIsProductMaskRotated = false
            mBottomBar.getButton(EditorBottombar.ButtonShorthand.ROTATE)
                .setImageResource(R.drawable.ic_ico_rotate_horizontally)
            setMaskRotation(0)
        } else {
            mIsProductMaskRotated = true
            mBottomBar.getButton(EditorBottombar.ButtonShorthand.ROTATE)
                .setImageResource(R.drawable.ic_ico_rotate_vertically)
            setMaskRotation(270)
        }
    }

    /**
     * Works on a copy of the project's document and renders it with the global data sources merged
     * with the project's own, backed by the VFS cache. It also installs the swap action that opens
     * the file picker.
     */
    fun setProject(model: CaseStateProjectExisting) {
        val activeProject =  model.getCWProject(context)
        mProject = model.getCWProject(context)
        mDocumentCase = ProjectDocumentCase.createCopy(activeProject.model.get() as ProjectDocumentCase)
        mModelEditor = CaseEditor.edit(mDocumentCase as ProjectDocumentCase)
        val dsp = DataSourcePool.merge(SourceManager.getDSP(), activeProject.dsPool)
        dsp.setCache(VFS.getCache())
        mDataSourcePool = dsp
        mTextureViewCase.renderGroup(dsp, mDocumentCase!!.first())
        mProjectCheck = ProjectSpecifics.getProjectCheck(context, activeProject) as ProjectCheckPPM
        updateImage()
        onClickSwap = OnClickListener {
            Forked.forkIgnoreInterrupt {
                val bottombarText = model.getCombinedCategoryVariantTitle(context) + "\n" + model.getForDeviceSubtitle(context)
                // Empty when no image is set, so the picker gets no preselection.
                val activeImages = listOfNotNull(getUserImageId())
                // The bottom-bar text is built on a forked thread, while the picker activity is
                // started on the view's main thread.
                getViewThreads(this).main {
                    ActivityFilePicker.startFilePickerForResult(UtilsAndroid.contextToActivity(context), bottombarText, activeImages)
                }
            }
        }
    }

    fun setMatrixPoints(points: FloatArray) {
        // Android's Matrix.setValues expects nine values; updateImage then syncs the slider with
        // the new matrix.
        updateUserMatrix { it -> it.setValues(points) }
        updateImage()
    }

    /**
     * Reduces the image angle to the slider range. Kotlin's % keeps the sign of the dividend, e.g.
     * 100 gives 10, 80 gives -10 and -60 gives 30.
     */
    private fun setRotationFromMatrix() {
        var rotation = getUserImageMatrix().getRotationDegree().roundToInt() % 90
        if (rotation > 45) {
            rotation -= 90
        }
        if (rotation < -45) {
            rotation += 90
        }
        mRotation = rotation
        mSeekBar.setValueSilently(rotation)
        mRotationTextView.text = rotation.toString()
    }

    /**
     * Used after any external change to the image or matrix, so the slider, rendering and DPI
     * warning follow the model.
     */
    private fun updateImage() {
        if (mModelEditor === null) return
        setRotationFromMatrix()
        mTextureViewCase.refreshRenderState()
        checkDPI(getUserAreaImage()!!)
    }

    /**
     * Rotates about the centre of the image area, so the photo turns in place inside the case.
     */
    private fun rotateImage(deltaInDegrees: Float) {
        updateUserMatrix { matrix: Matrix ->
            getUserAreaImage()!!.apply {
                val x = area.left + area.width.toFloat() / 2f
                val y = area.top + area.height.toFloat() / 2f
                matrix.postRotate(deltaInDegrees, x, y)
            }
        }
        checkRotationResetButtonVisibility()
    }

    /**
     * The screen drag is mapped through the inverted projection into image space and applied with
     * preTranslate. The move therefore follows the finger whatever the zoom or rotation. Before
     * layout, the projection is null and nothing moves.
     */
    private fun moveImage(x: Float, y: Float) {
        updateUserMatrix { matrix ->
            getUserImageProjectionMatrix()?.let { projectionMatrix ->
                val mappedVector = projectionMatrix.mappedVector(x,y)
                matrix.preTranslate(mappedVector[0], mappedVector[1])
            }
        }
    }

    private fun zoomImage(sZoom: Float, sX: Float, sY: Float) {
        updateUserMatrix { matrix ->
            getUserImageProjectionMatrix()?.let { projectionMatrix ->
                val mappedPoint = projectionMatrix.mappedPoint(sX, sY)
                val pX = mappedPoint[0]
                val pY = mappedPoint[1]
                matrix.preScale(sZoom, sZoom, pX, pY)
            }
        }
    }

    /**
     * Every edit goes through here. The change is applied, then fitMatrix constrains the matrix
     * using the area size and the bitmap's rotated dimensions. The result is written back to the
     * area before redrawing and rechecking DPI. Areas without an image are left untouched.
     */
    private fun updateUserMatrix(function: (Matrix) -> Unit) {
        val areaImage: AreaImage = getUserAreaImage()!!
        val imageMatrix: Matrix = areaImage.getImageMatrix()
        val imageId = areaImage.image
        if (imageId != null) {
            function(imageMatrix)
            // The rotated bitmap dimension is read with get() on the calling thread, which here is
            // the UI thread.
            val dimension = UtilBitmap.getRotatedDimension(
                AndroidGraphics.getInstance(),
                mDataSourcePool!!, imageId, VFS.getCache(), false
            ).get() as Dimension
            val area = areaImage.area
            imageMatrix.fitMatrix(area.width, area.height, dimension.width, dimension.height)
            areaImage.setImageMatrix(imageMatrix)
            mTextureViewCase.refreshRenderState()
            checkDPI(areaImage)
        }
    }

    /**
     * Synchronized so concurrent calls hand checkerThread over one at a time.
     */
    @Synchronized
    private fun checkDPI(image: AreaImage) {
        checkerThread = ThreadUtils.switchThread(checkerThread, Runnable {
            GlobalErrorQueue.runLogError(context, ErrorQueue.Block {
                val prjChecker = mProjectCheck ?: throw IllegalStateException("Project check not initialized")
                // Example: 300 DPI with a digital zoom factor of 2 gives 150, which is then
                // compared with the area's minimum.
                val dpi = image.getDPI() / UtilBitmap.getDigitalZoomFactor(mDataSourcePool!!, image.image)
                val minDpi = prjChecker.getMinDpi(image.area)
                val visibility = if (dpi < minDpi)
                    VISIBLE
                else
                    INVISIBLE
                // The warning icon's visibility is changed on the main thread.
                main.runLater {
                    findViewById<ImageView>(R.id.case_editor_dpi_warning)?.visibility = visibility
                }
            })
        })
    }

    /**
     * Rebuilds the views for the new configuration and renders the document again. It also
     * reapplies the mask rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        removeAllViews()
        init()
        mDocumentCase?.first()?.let {
            mTextureViewCase.renderGroup(mDataSourcePool!!, it)
        }
        if (mIsProductMaskRotated) {
            // Resetting the flag first lets toggleRotation set it back to true and apply 270
            // degrees to the new views.
            mIsProductMaskRotated = false
            toggleRotation()
        }
        updateImage()
        checkRotationResetButtonVisibility()
    }

    /**
     * Inverts root matrix times image matrix, which maps view coordinates into the image's own
     * space. Returns null while the render view has no root matrix.
     */
    private fun getUserImageProjectionMatrix(): Matrix? {
        val textureViewRootMatrix = mTextureViewCase.scaledRootMatrix
        return if (textureViewRootMatrix != null) {
            val userImageMatrix = getUserImageMatrix()
            val projectionMatrix = Matrix(textureViewRootMatrix)
            projectionMatrix.preConcat(userImageMatrix)
            projectionMatrix.inverse()
        } else {
            null
        }
    }

    private fun getUserAreaImage() = mModelEditor?.getUserImageArea(GroupId.Page0)

    fun getUserImageId() = getUserAreaImage()!!.image

    fun getUserImageMatrix(): Matrix = getUserAreaImage()!!.getImageMatrix()

    private fun initDisplayListener() {
        // In the constructor the view is not attached, so handler is null, and Android then
        // delivers events on the calling thread's Looper.
        mDisplayManager.registerDisplayListener(mDisplayListener, handler)
    }

    fun finish() {
        mDisplayManager.unregisterDisplayListener(mDisplayListener)
    }

    init {
        init()
        initDisplayListener()
    }

    fun setActivity(activity: ActivityCaseEditor) {
        mActivity = activity
    }
}
