/*
 * Shows one group of an event box project in a TextureViewPPM and lets the user move, zoom and
 * rotate the group's user image by touch, slider and buttons. setProject must come first: it
 * builds a ProjectModel with a working document, its editor and the current group and area. Every
 * gesture funnels through updateUserMatrix, which edits the area's matrix, fits it, writes it
 * back, re-renders and re-checks resolution. Done writes the working document back into the
 * project and saves it on a forked job. init rebuilds the layout on configuration changes and on
 * 90/270 flips, and finish unregisters the display listener.
 */
package de.brilaro.applib.eventbox.editor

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
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper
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
import de.brilaro.cewe.applib.eventbox.R
import de.brilaro.cewe.event_box.CWProjectEventBox
import de.brilaro.cewe.event_box.EventBoxEditor
import de.brilaro.cewe.event_box.ProjectDocumentEventBox
import de.brilaro.cewe.grendelppm.TextureViewPPM
import de.brilaro.cewe.grendelppm.context.RenderTheme
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.ImgDimProvider
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.ThreadUtils
import de.brilaro.dsError.ErrorQueue
import de.brilaro.dsError.GlobalErrorQueue
import de.brilaro.wdg.android.AndroidGraphics

import kotlin.collections.listOfNotNull
import kotlin.math.roundToInt

import std.datasource.DataSourcePool
import std.datasource.VFS
import std.datasource.abstractions.dao.Id

/**
 * Callers set onClickCancel and onClickDone themselves; onClickRotateProduct and onClickSlipcase
 * are overwritten every time init runs, and onClickSwap is replaced by setProject.
 */
class ViewEditorEventBox : FrameLayout {

    var onClickCancel: OnClickListener? = null
    var onClickDone: OnClickListener? = null
    var onClickSlipcase: OnClickListener? = null
    var onClickSwap: OnClickListener? = null
    var onClickRotateProduct: OnClickListener? = null

    private var mTextureView: TextureViewPPM? = null
    private var mSeekBar: CustomSeekBarWithMarker? = null
    private var mBottomBar: EditorBottombar? = null
    private var mProjectModel: ProjectModel? = null
    /**
     * Last value of the rotation slider, kept in -45..45; slider moves rotate the image by the
     * difference to this value, and the reset button and setRotationFromMatrix set it directly.
     */
    private var mRotation: Int = 0
    private var mRotationTextView: TextView? = null
    private var mRotationResetButton: View? = null
    private var mRotationView: RotationView? = null
    /**
     * True after toggleRotation turned the mask to 270 degrees; read by isMaskRotated.
     */
    private var mIsProductMaskRotated = false
    /**
     * Thread last returned by ThreadUtils.switchThread in checkDPI, handed back to it on the next
     * check.
     */
    private var checkerThread: Thread? = null
    /**
     * Carried into every render theme built by getRenderTheme, so the slipcase overlay choice
     * survives theme swaps and re-inflation.
     */
    private var mSlipcaseOverlayVisible: Boolean = false
    private var mOverlayText: AppCompatTextView? = null
    private var mOverlayHelpView: View? = null
    private var mPrevPage: ImageView? = null
    private var mNextPage: ImageView? = null
    private var mPageInfo: AppCompatTextView? = null
    internal val debounceLock = DebounceLock()
    private var mGestureDetector: EditorGestureDetector? = null
    /**
     * One of the Surface.ROTATION_ constants, read in init and updated by the display listener; it
     * picks the layout and the paddings in setMaskRotation.
     */
    private var mScreenRotation = Surface.ROTATION_0
    /**
     * Assigned in the constructor before init runs; the listener registered with it must be
     * removed through finish.
     */
    private val mDisplayManager: DisplayManager

    constructor(context: Context) : super(context) {
        mDisplayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        init()
        initDisplayListener()
    }

    /**
     * Builds the theme from the given style and then overrides its slipcase flag with the current
     * mSlipcaseOverlayVisible, so switching between the normal and grid themes never resets the
     * overlay.
     */
    private fun getRenderTheme(style: Int): RenderTheme {
        val theme = RenderTheme.fromStyle(context, null, style)
        return theme.copy(mSlipcaseOverlayVisible = mSlipcaseOverlayVisible)
    }

    /**
     * Rebuilds all child views and their listeners from scratch; it runs from the constructor and
     * after removeAllViews in onConfigurationChanged, so state held only in views is lost while
     * fields such as mProjectModel and mSlipcaseOverlayVisible carry over.
     */
    private fun init() {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

        mScreenRotation = display.rotation

        // Phones held at ROTATION_270 get the left-handed layout; tablets and all other rotations
        // use the normal one.
        if (mScreenRotation == Surface.ROTATION_270 && !UIProperties.IsScreenTablet()) {
            LayoutInflater.from(context).inflate(R.layout.project_editor_grendel_left_hand, this)
        } else {
            LayoutInflater.from(context).inflate(R.layout.project_editor_grendel, this)
        }

        mSeekBar = findViewById(R.id.case_editor_seekbar)

        mTextureView = findViewById(R.id.case_editor_render_view)
        mTextureView?.renderTheme = getRenderTheme(R.style.renderThemeEventBoxEditor)

        mBottomBar = findViewById(R.id.case_editor_bottom_bar)
        mRotationTextView = findViewById(R.id.case_editor_text_rotation)
        mRotationView = findViewById(R.id.case_editor_render_view_rotator)

        mOverlayText = findViewById(R.id.case_editor_overlay_warning)
        mOverlayHelpView = findViewById(R.id.case_editor_overlay_helper)
        // Tapping the helper view dismisses both it and the warning text.
        mOverlayHelpView?.setOnClickListener {
            it.visibility = View.GONE
            mOverlayText?.visibility = View.GONE
        }

        mNextPage = findViewById(R.id.case_editor_page_next)
        mPrevPage = findViewById(R.id.case_editor_page_prev)
        mPageInfo = findViewById(R.id.case_editor_text_pageinfo)

        // Both pager buttons change the group on the model first and then reload the page; at
        // either end prevGroup and nextGroup leave the group unchanged, so the click only redraws
        // the same page.
        mNextPage?.setOnClickListener {
            mProjectModel?.let {
                it.nextGroup()
                loadPage(it)
            }
        }

        mPrevPage?.setOnClickListener {
            mProjectModel?.let {
                it.prevGroup()
                loadPage(it)
            }
        }

        // The resolution warning icon toggles the explanation text and the helper together, keyed
        // on the text's visibility.
        findViewById<ImageView>(R.id.case_editor_dpi_warning).apply {
            isClickable = true

            setOnClickListener {
                if (mOverlayText?.visibility == View.GONE) {
                    mOverlayText?.visibility = View.VISIBLE
                    mOverlayHelpView?.visibility = View.VISIBLE
                } else {
                    mOverlayText?.visibility = View.GONE
                    mOverlayHelpView?.visibility = View.GONE
                }
            }
        }

        // This range matches setRotationFromMatrix, which folds any matrix angle into -45..45.
        mSeekBar?.minValue = -45
        mSeekBar?.maxValue = 45
        mSeekBar?.setValueListener(object : CustomSeekBar.SeekBarListener {
            override fun onChangedValue(newValue: Int) {
                // The image is rotated by the change, not the absolute value: moving from 10 to 15
                // rotates by 5 degrees, so 90-degree steps already in the matrix are kept.
                val delta = newValue - mRotation
                mRotation = newValue
                mRotationTextView?.text = newValue.toString()
                mProjectModel?.let { rotateImage(it, delta.toFloat()) }
            }

            // While the slider is dragged a grid theme is shown; onDone restores the normal editor
            // theme.
            override fun onStart() {
                mTextureView?.renderTheme = getRenderTheme(R.style.renderThemeEventBoxEditorGridRotate)
            }

            override fun onDone() {
                mTextureView?.renderTheme = getRenderTheme(R.style.renderThemeEventBoxEditor)
            }
        })


        mBottomBar?.setListener(EditorBottombar.ButtonShorthand.DONE, View.OnClickListener {
            // The working document is written back before the caller's handler runs.
            persistData()

            onClickDone?.onClick(it)
        })

        mBottomBar?.setListener(EditorBottombar.ButtonShorthand.CANCEL, View.OnClickListener {
            onClickCancel?.onClick(it)
        })

        // ROTATE is hidden and SHOWHIDE shown here; checkSlipcaseSwitchVisibility later hides
        // SHOWHIDE again when the current group's mask area has no overlay.
        mBottomBar?.let { bottomBar ->

            bottomBar.setVisibility(EditorBottombar.ButtonShorthand.ROTATE, View.GONE)
            bottomBar.setVisibility(EditorBottombar.ButtonShorthand.SHOWHIDE, View.VISIBLE)

            bottomBar.setListener(EditorBottombar.ButtonShorthand.SHOWHIDE) { v -> onClickSlipcase?.onClick(v) }

            updateSlipcaseButton()

            mBottomBar?.setListener(EditorBottombar.ButtonShorthand.SWAP) { v -> onClickSwap?.onClick(v) }
        }

        findViewById<View>(R.id.case_editor_rotate_90).setOnClickListener {
            mProjectModel?.let {
                // A step of -90 degrees keeps an angle that was on a multiple of 90 on one, so the
                // reset button state does not change.
                rotateImage(it, -90f)
            }
        }

        mRotationResetButton = findViewById(R.id.case_editor_reset_rotation)
        mRotationResetButton?.setOnClickListener {
            // The slider state is zeroed first, then the image is turned back to a full turn.
            mRotation = 0
            mSeekBar?.resetRotation()
            mProjectModel?.let {
                // mRotation is already updated here
                val currentRotation = it.getUserAreaImage().getImageMatrix().getRotationDegree()
                // Rotating by 360 minus the current angle lands on a full turn: at 30 degrees the
                // delta is 330, giving 360.
                val resetDelta = 360f - currentRotation
                rotateImage(it, resetDelta)
            }
        }

        // Drag and pinch gestures from the render view arrive here in screen pixels; moveImage and
        // zoomImage convert them into image space, and a grid theme is shown for the duration of
        // the gesture.
        mGestureDetector = EditorGestureDetector(object : EditorGestureDetector.EditorGestureListener {
            override fun onDrag(deltaX: Float, deltaY: Float) {
                mProjectModel?.let { moveImage(it, deltaX, deltaY) }
            }

            override fun onZoom(delta: Float, centerX: Float, centerY: Float) {
                mProjectModel?.let { zoomImage(it, delta, centerX, centerY) }
            }

            override fun onStart() {
                mTextureView?.renderTheme = getRenderTheme(R.style.renderThemeEventBoxEditorGridMove)
            }

            override fun onDone() {
                mTextureView?.renderTheme = getRenderTheme(R.style.renderThemeEventBoxEditor)
            }
        })

        // forward touches to the gesture detector
        mTextureView?.setOnTouchListener { _, motionEvent ->
            mGestureDetector?.onMotionEvent(motionEvent)
            // Returning true consumes every touch, so the render view gets no other touch
            // handling.
            true
        }

        // After re-inflation the existing project is shown again; on the first call from the
        // constructor mProjectModel is still null and nothing happens.
        mProjectModel?.let {
            mTextureView?.renderGroup(it.dsp, it.getGroup())
            loadPage(it)
        }

        // Both actions run through debounceLock with 500, so repeated taps inside that window do
        // not toggle twice.
        onClickRotateProduct = OnClickListener {
            debounceLock.tryDebounced(500, Runnable { toggleRotation() })
        }

        onClickSlipcase = OnClickListener {
            debounceLock.tryDebounced(500, Runnable { toggleSlipcaseOverlay() })
        }
    }

    /**
     * Icon and label describe the action the button will perform: while the overlay is visible it
     * offers hiding, otherwise showing.
     */
    private fun updateSlipcaseButton() {
        val button = mBottomBar?.getButton(EditorBottombar.ButtonShorthand.SHOWHIDE) ?: return

        if (mSlipcaseOverlayVisible){
            button.setImageResource(R.drawable.ic_ico_slipcase_off)
            button.setText(button.context.getText(R.string.editor_hide_slipcase))
        } else {
            button.setImageResource(R.drawable.ic_ico_slipcase_on)
            button.setText(button.context.getText(R.string.editor_show_slipcase))
        }
    }

    /**
     * Only the two cover groups have a label; every other group shows an empty page name.
     */
    private fun getPageName(groupId: GroupId) = when (groupId) {
        GroupId.OuterCover -> context.resources.getString(R.string.editor_front)
        GroupId.InnerCover -> context.getString(R.string.inside)
        else -> ""
    }

    /**
     * The current theme is copied with the flipped flag rather than rebuilt, so a grid theme
     * active during a gesture is kept.
     */
    internal fun toggleSlipcaseOverlay() {
        mSlipcaseOverlayVisible = !mSlipcaseOverlayVisible
        updateSlipcaseButton()

        mTextureView?.let { it.renderTheme = it.renderTheme.copy(mSlipcaseOverlayVisible = mSlipcaseOverlayVisible) }
    }

    private fun updatePagerVisibilities(projectModel: ProjectModel) {

        // The platform disabledAlpha theme attribute dims the arrow at either end, with 0.7 used
        // when the theme does not define it; the typed array is recycled right after reading.
        val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.disabledAlpha))
        val disabledAlpha = attrs.getFloat(0, 0.7f)
        attrs.recycle()

        val groups = projectModel.document.getGroups()

        // With a single group both arrows are made INVISIBLE rather than GONE, so the layout keeps
        // their space; dimmed arrows stay clickable.
        if (groups.size == 1) {
            mPrevPage?.visibility = View.INVISIBLE
            mNextPage?.visibility = View.INVISIBLE
        } else {
            mPrevPage?.visibility = View.VISIBLE
            mPrevPage?.alpha = if (projectModel.isFirstGroup()) disabledAlpha else 1.0f

            mNextPage?.visibility = View.VISIBLE
            mNextPage?.alpha = if (projectModel.isLastGroup()) disabledAlpha else 1.0f
        }

        mPageInfo?.text = getPageName(projectModel.getGroup().id)
        mPageInfo?.requestLayout()
    }

    /**
     * Writes the editor's working document back into the project, makes it the working project and
     * saves it on a forked job so saving does not block the Done click; without a project nothing
     * happens.
     */
    private fun persistData() {

        // update projectModel with currently active project
        val projectModel = mProjectModel
        if (null != projectModel) {
            val project = projectModel.project

            // The project receives the result of createCopy rather than the document object the
            // editor keeps editing.
            val editedModel = ProjectDocumentEventBox.createCopy(projectModel.document)
            project.setModel(editedModel)

            AbsApplicationCewe.setWorkingProject(context, project)

            Forked.forkRunIgnoreInterrupt(object : Forked.Job {
                override fun run() {
                    EventBoxProject.saveProject(context, project)
                }
            })
        }
    }


    /**
     * Creates a cropping area in the image depending on the user areas dimension
     */
    fun setUserImageIdCropCenter(userImageId: Id) {
        // setProject must have been called before; otherwise an IllegalArgumentException is
        // thrown.
        val projectModel = mProjectModel ?: throw IllegalArgumentException("Required value was null.")
        val userAreaImage = projectModel.getUserAreaImage()
        userAreaImage.setImage(userImageId)

        // The matrix is reset through UtilWDYPPM with a dimension provider that always measures
        // the newly set image by its rotated size from the project's data source pool and the VFS
        // cache; updateImage then syncs slider, reset button and resolution warning to the new
        // matrix.
        UtilWDYPPM.resetMatrixSafely(userAreaImage, object : ImgDimProvider {
            override fun getRotImageSize(id: Id): Dimension {
                return UtilBitmap.getRotatedDimension(AndroidGraphics.getInstance(), projectModel.dsp, userImageId, VFS.getCache(), false).get()
            }
        })
        updateImage(projectModel)
    }

    /**
     * Swaps the image but keeps the area's current matrix, unlike setUserImageIdCropCenter, which
     * resets it.
     */
    fun setUserImageId(userImageId: Id) {
        val projectModel = mProjectModel ?: throw IllegalArgumentException("Required value was null.")
        projectModel.getUserAreaImage().setImage(userImageId)
        updateImage(projectModel)
    }

    fun isMaskRotated() = mIsProductMaskRotated

    /**
     * Replaces the render view with a new TextureViewPPM, pads it for the mask angle and screen
     * rotation, and swaps it into the RotationView, which is turned by angle degrees;
     * toggleRotation calls this with 0 or 270.
     */
    fun setMaskRotation(angle: Int) {

        val oldPadding: IntArray = intArrayOf(
                mTextureView!!.paddingStart,
                mTextureView!!.paddingTop,
                mTextureView!!.paddingEnd,
                mTextureView!!.paddingBottom
        )

        mTextureView = TextureViewPPM(context)

        // The largest old padding is reused on the new view: old paddings of 0, 16, 0, 48 give 48.
        val maxPadding = oldPadding.max()!!

        // 24 dp converted to pixels, used as the smaller padding.
        val extraPadding = UIProperties.dipToPix(24f)

        // With the mask unrotated, landscape rotations pad left and right equally and portrait
        // pads 24 dp on top and the large value below; with the mask rotated the pair of padded
        // sides depends on the screen rotation.
        if (angle == 0) {
            if (mScreenRotation == Surface.ROTATION_270 || mScreenRotation == Surface.ROTATION_90) {
                mTextureView?.setPadding(maxPadding, 0, maxPadding, 0)
            } else {
                mTextureView?.setPadding(0, extraPadding, 0, maxPadding)
            }
        } else {
            when (mScreenRotation) {
                Surface.ROTATION_270 -> {
                    mTextureView?.setPadding(0, extraPadding, 0, maxPadding)
                }
                Surface.ROTATION_90 -> {
                    mTextureView?.setPadding(0, maxPadding, 0, extraPadding)
                }
                else -> {
                    mTextureView?.setPadding(extraPadding, 0, maxPadding, 0)
                }
            }
        }

        // The new view starts without theme, group or touch listener, so all three are set again,
        // and the group is rendered before the view is swapped in.
        mTextureView?.renderTheme = getRenderTheme(R.style.renderThemeEventBoxEditor)

        mProjectModel?.let {
            mTextureView?.renderGroup(it.dsp, it.getGroup())
        }

        mRotationView?.let {
            it.rotation = angle.toFloat()
            it.swapChild(mTextureView!!)
            it.requestLayout()
        }

        // forward touches to the gesture detector
        mTextureView?.setOnTouchListener { _, motionEvent ->
            mGestureDetector?.onMotionEvent(motionEvent)
            true
        }

        // request a redraw
        postInvalidate()
    }

    /**
     * Flips mIsProductMaskRotated, updates the ROTATE button icon and applies mask angle 0 or 270.
     */
    fun toggleRotation() {
        if (mIsProductMaskRotated) {
            mIsProductMaskRotated = false
            mBottomBar?.getButton(EditorBottombar.ButtonShorthand.ROTATE)?.setImageResource(R.drawable.ic_ico_rotate_horizontally)
            setMaskRotation(0)
        } else {
            mIsProductMaskRotated = true
            mBottomBar?.getButton(EditorBottombar.ButtonShorthand.ROTATE)?.setImageResource(R.drawable.ic_ico_rotate_vertically)
            setMaskRotation(270)
        }
    }

    /**
     * Builds a fresh ProjectModel for the project and group and loads that page; a model from an
     * earlier call is dropped without saving.
     */
    fun setProject(project: CWProjectEventBox, initialGroupId: GroupId) {
        mProjectModel = ProjectModel(context, project, initialGroupId)
        mProjectModel?.let { loadPage(it) }

        // Swap reads the current image id on a forked job and then opens the file picker on the
        // view's main thread helper, passing an empty list when no image is set.
        onClickSwap = OnClickListener {
            Forked.forkIgnoreInterrupt(Forked.Job {
                val ids = listOfNotNull(getUserImageId())
                this@ViewEditorEventBox.getViewThreads().main(Runnable {
                    val activity = UtilsAndroid.contextToActivity(context)
                    ActivityFilePicker.startFilePickerForResult(activity, "", ids)
                })
            })
        }
    }

    /**
     * Replaces the user image matrix with the given values.
     *
     * @param matrixPoints the nine values of an android matrix, as taken by [Matrix.setValues]
     */
    fun setMatrixPoints(matrixPoints: FloatArray) {
        // Any nine values are accepted; updateUserMatrix still fits the result to the area and
        // image, and changes nothing when the area has no image.
        val projectModel = this.mProjectModel ?: throw IllegalArgumentException("Required value was null.")
        updateUserMatrix(projectModel) { matrix ->
            matrix.setValues(matrixPoints)
        }
        updateImage(projectModel)
    }


    /**
     * Folds the matrix angle into -45..45 for the slider; Kotlin's % keeps the dividend's sign, so
     * 100 becomes 10, 80 becomes -10 and -80 becomes 10.
     */
    private fun setRotationFromMatrix(projectModel: ProjectModel) {
        val imageMatrix = projectModel.getUserAreaImage().getImageMatrix()
        var rotation = imageMatrix.getRotationDegree().roundToInt() % 90
        if (rotation > 45) {
            rotation -= 90
        }
        if (rotation < -45) {
            rotation += 90
        }
        // mRotation is set together with the slider so the next slider delta starts from the
        // matrix angle.
        mRotation = rotation
        mSeekBar?.setValueSilently(rotation)
        mSeekBar?.invalidate()
        mRotationTextView?.text = rotation.toString()
    }

    /**
     * Brings slider, render, resolution warning and reset button in line with the matrix after a
     * new image, a new matrix or a page load.
     */
    private fun updateImage(projectModel: ProjectModel) {
        setRotationFromMatrix(projectModel)
        mTextureView?.refreshRenderState()
        checkDPI(projectModel)
        checkRotationResetButtonVisibility(projectModel)
    }


    /**
     * rotation is a delta in degrees, negative for the 90-degree button.
     */
    private fun rotateImage(projectModel: ProjectModel, rotation: Float) {
        updateUserMatrix(projectModel) { matrix ->
            // rotate around the area center mapped into image space
            val userArea = projectModel.getUserAreaImage().area
            val mappedCenter = floatArrayOf(userArea.width / 2f, userArea.height / 2f)
            matrix.inverse().mapPoints(mappedCenter)
            matrix.preRotate(rotation, mappedCenter[0], mappedCenter[1])
        }
        checkRotationResetButtonVisibility(projectModel)
    }

    /**
     * The screen drag vector is mapped into image coordinates with the projection matrix, so the
     * image follows the finger whatever the view scale or current rotation; without a root matrix
     * the drag is skipped, though the matrix is still fitted.
     */
    private fun moveImage(projectModel: ProjectModel, deltaX: Float, deltaY: Float) {
        updateUserMatrix(projectModel) {
            getUserImageProjectionMatrix(projectModel.getUserAreaImage())?.let { imageMatrix ->
                val mappedVector: FloatArray = imageMatrix.mappedVector(deltaX, deltaY)
                it.preTranslate(mappedVector[0], mappedVector[1])
            }
        }
    }

    /**
     * delta is a scale factor; the pinch center is mapped into image space and used as the pivot,
     * so the point under the fingers stays in place before fitting.
     */
    private fun zoomImage(projectModel: ProjectModel, delta: Float, centerX: Float, centerY: Float) {
        updateUserMatrix(projectModel) {
            getUserImageProjectionMatrix(projectModel.getUserAreaImage())?.let { imageMatrix ->
                val mappedPoint: FloatArray = imageMatrix.mappedPoint(centerX, centerY)
                val mappedX = mappedPoint[0]
                val mappedY = mappedPoint[1]
                it.preScale(delta, delta, mappedX, mappedY)
            }
        }
    }

    /**
     * Single path for every gesture and matrix edit: the function mutates the area's matrix,
     * fitMatrix then adjusts it against the area size and the image's rotated size, and the result
     * is written back before re-rendering and restarting the resolution check. With no image on
     * the area nothing changes.
     */
    private fun updateUserMatrix(projectModel: ProjectModel, matrixFunction: (Matrix) -> Unit) {
        val userAreaImage = projectModel.getUserAreaImage()
        val areaMatrix: Matrix = userAreaImage.getImageMatrix()

        val imageId = userAreaImage.getImage()
        if (null != imageId) {
            // Apply matrix changing function
            matrixFunction(areaMatrix)

            // The rotated image size is fetched on every edit and waited for with get().
            val rotatedDimension: Dimension = UtilBitmap.getRotatedDimension(AndroidGraphics.getInstance(), projectModel.dsp, imageId, VFS.getCache(), false).get()
            areaMatrix.fitMatrix(
                    userAreaImage.area.width,
                    userAreaImage.area.height,
                    rotatedDimension.width,
                    rotatedDimension.height)

            userAreaImage.setImageMatrix(areaMatrix)
            mTextureView?.refreshRenderState()
            checkDPI(projectModel)
        }
    }


    /**
     * Synchronized so concurrent calls replace checkerThread one at a time; each call hands the
     * previous thread and the new job to ThreadUtils.switchThread.
     */
    @Synchronized
    private fun checkDPI(projectModel: ProjectModel) {
        checkerThread = ThreadUtils.switchThread(checkerThread, object : Runnable {
            override fun run() {
                // Errors from the check are passed to GlobalErrorQueue.runLogError instead of
                // propagating; the icon is shown when the effective dpi is below the minimum and
                // made INVISIBLE otherwise.
                GlobalErrorQueue.runLogError(context, object : ErrorQueue.Block {
                    override fun run() {
                        val visibility = when {
                                projectModel.isUserImageResolutionTooLow() -> View.VISIBLE
                                else -> View.INVISIBLE
                            }

                        // The view lookup and the visibility change are posted through
                        // main.runLater.
                        main.runLater(object : Runnable {
                            override fun run() {
                                val widget = findViewById<ImageView>(R.id.case_editor_dpi_warning)
                                widget?.visibility = visibility
                            }
                        })
                    }
                })
            }
        })
    }

    /**
     * Rotation reset must be visible if user rotated image off the N*90 angle
     */
    private fun checkRotationResetButtonVisibility(projectModel: ProjectModel) {
        // Uses rounded degrees: 180 hides the button, 185 shows it.
        val rot = projectModel.getUserAreaImage().getImageMatrix().getRotationDegree().roundToInt()
        val visibility = if (rot % 90 == 0) View.INVISIBLE else View.VISIBLE
        mRotationResetButton?.visibility = visibility
    }

    /**
     * Renders the group, syncs image state, then updates pager and slipcase controls; called from
     * setProject, page changes and re-inflation.
     */
    private fun loadPage(projectModel: ProjectModel) {
        mTextureView?.renderGroup(projectModel.dsp, projectModel.getGroup())
        updateImage(projectModel)
        updatePagerVisibilities(projectModel)
        checkSlipcaseSwitchVisibility(projectModel)
    }

    private fun checkSlipcaseSwitchVisibility(projectModel: ProjectModel) {
        val eventBoxEditor = projectModel.editor
        val area = eventBoxEditor.getMaskArea(projectModel.getGroup().id)

        // The SHOWHIDE button appears only for groups whose mask area has an overlay.
        if (area.overlay != null) {
            mBottomBar?.getButton(EditorBottombar.ButtonShorthand.SHOWHIDE)?.visibility = View.VISIBLE
        } else {
            mBottomBar?.getButton(EditorBottombar.ButtonShorthand.SHOWHIDE)?.visibility = View.INVISIBLE
        }
    }

    /**
     * Rebuilds the whole layout; the display listener calls this directly with an empty
     * Configuration, which is not read here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        removeAllViews()
        init()
    }

    /**
     * Working state for one editing session: the document returned by createCopy for the project's
     * model, an EventBoxEditor over it, a merged data source pool, and the current group with its
     * user image area, which setGroup keeps in step.
     */
    class ProjectModel(context: Context, val project: CWProjectEventBox, initialGroupId: GroupId) {
        val document: ProjectDocumentEventBox = ProjectDocumentEventBox.createCopy(project.model.get() as ProjectDocumentEventBox)
        val editor: EventBoxEditor = EventBoxEditor(document)
        private val projectCheck: ProjectCheckPPM
        private var userAreaImage: AreaImage
        private var group: Group
        val dsp: DataSourcePool

        init {
            // The global SourceManager pool and the project's own pool are merged, with the VFS
            // cache attached.
            val dsp = DataSourcePool.merge(SourceManager.getDSP(), project.dsPool)
            dsp.cache = VFS.getCache()
            this.dsp = dsp
            userAreaImage = editor.getImageArea(initialGroupId).getAbstraction(AreaImage::class.java)
            group = document.getGroup(initialGroupId)
            // The cast requires the project check for this project to be a ProjectCheckPPM;
            // otherwise construction fails with a ClassCastException.
            projectCheck = ProjectSpecifics.getProjectCheck(context, project) as ProjectCheckPPM
        }

        fun getUserAreaImage() = userAreaImage

        fun getGroup() = group

        fun setGroup(newGroup: Group) {
            group = newGroup
            userAreaImage = editor.getImageArea(newGroup.id).getAbstraction(AreaImage::class.java)
        }

        /**
         * Effective dpi is the area's dpi divided by the digital zoom factor: 300 dpi at factor 2
         * gives 150, which counts as too low when the area's minimum is 200.
         */
        fun isUserImageResolutionTooLow(): Boolean {
            val userAreaImage = getUserAreaImage()
            val digitalZoomFactor = UtilBitmap.getDigitalZoomFactor(dsp, userAreaImage.getImage())
            val dpi = userAreaImage.dpi / digitalZoomFactor
            return dpi < projectCheck.getMinDpi(userAreaImage.area)
        }

        /**
         * Steps by position in getGroups(); at the last group nothing changes.
         */
        fun nextGroup() {
            if (!isLastGroup()) {
                setGroup(document.getGroups()[document.getGroups().indexOf(group) + 1])
            }
        }

        fun prevGroup() {
            if (!isFirstGroup()) {
                setGroup(document.getGroups()[document.getGroups().indexOf(group) - 1])
            }
        }

        /**
         * Both checks compare against document.first() and document.last(), while stepping uses
         * the getGroups() list.
         */
        fun isFirstGroup() = group == document.first()

        fun isLastGroup() = group == document.last()

    }

    /**
     * Null when no project is set or the area has no image.
     */
    fun getUserImageId(): Id? = mProjectModel?.getUserAreaImage()?.getImage()

    fun getUserImageMatrix(): Matrix? = mProjectModel?.getUserAreaImage()?.let { userAreaImage ->
        userAreaImage.getImageMatrix()
    }


    /**
     * Returns the matrix used to map a value from screen to image coordinate space
     */
    private fun getUserImageProjectionMatrix(image: AreaImage): Matrix? {
        // Chains the view's scaled root matrix, the area's outer matrix and the user image matrix,
        // then inverts the result to map screen into image coordinates; Matrix(...) copies keep
        // the view's root matrix unchanged. Returns null until the render view has a root matrix.
        mTextureView?.scaledRootMatrix?.let {
            val outerAreaMatrix = AreaHelper.getOuterMatrix(image.area)
            val matrixUserImage = image.getImageMatrix()

            val matrix = Matrix(it)
            matrix.preConcat(outerAreaMatrix)
            val imageMatrix = Matrix(matrix)
            imageMatrix.preConcat(matrixUserImage)


            return imageMatrix.inverse()
        }

        return null
    }

    fun getGroupId(): GroupId? = mProjectModel?.getGroup()?.id

    private fun initDisplayListener() {
        mDisplayManager.registerDisplayListener(mDisplayListener, handler)
    }

    /**
     * Checks the screen rotation on every display change.
     */
    private val mDisplayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayChanged(displayId: Int) {
            val oldScreenRotate = mScreenRotation

            mScreenRotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation

            // A phone flipping directly between 90 and 270 stays in landscape, so the layout is
            // rebuilt here to switch between the left-handed and normal layouts; tablets and other
            // changes are ignored.
            if (mScreenRotation == Surface.ROTATION_90 && !UIProperties.IsScreenTablet() && oldScreenRotate == Surface.ROTATION_270 ||
                    mScreenRotation == Surface.ROTATION_270 && !UIProperties.IsScreenTablet() && oldScreenRotate == Surface.ROTATION_90) {

                onConfigurationChanged(Configuration())
            }
        }

        override fun onDisplayRemoved(displayId: Int) {

        }

        override fun onDisplayAdded(displayId: Int) {

        }

    }

    /**
     * Call when the editor is closed so the listener registered in the constructor is removed.
     */
    fun finish() {
        mDisplayManager.unregisterDisplayListener(mDisplayListener)
    }
}
