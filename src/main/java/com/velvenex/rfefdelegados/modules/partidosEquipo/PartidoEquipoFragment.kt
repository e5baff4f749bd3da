/*
 * Shows the match reports held by RESTHelper in a vertical list, with an empty-state panel when
 * there are none. A tapped report comes back through onMatchReportSelected, which opens a PDF
 * overlay and streams the document into the viewer. The adapter field outlives the view, so a
 * recreated view refills it rather than building a new one. When the fragment becomes visible, it
 * broadcasts its section through LocalBroadcastManager.
 */
package com.velvenex.rfefdelegados.modules.partidosEquipo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.io.InputStream

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle

import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.Resources2
import com.velvenex.rfefdelegados.callbacks.ErrorCallback
import com.velvenex.rfefdelegados.download.InputStreamTask
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.model.MatchReport
import com.velvenex.rfefdelegados.modules.base.ViewCacheFragment
import com.velvenex.rfefdelegados.modules.main.MainActivity

/**
 * It implements OnLoadCompleteListener for the PDF viewer's load callback and ErrorCallback so
 * that ActaAdapter can hand it taps.
 */
class PartidoEquipoFragment : ViewCacheFragment(), OnLoadCompleteListener, ErrorCallback  {

    /**
     * It is created on first access and scoped to this fragment through ViewModelProviders.
     */
    private val viewModel: PartidoEquipoViewModel by lazy {
        ViewModelProviders.of(this).get(PartidoEquipoViewModel::class.java)
    }

    private lateinit var act: Activity

    /**
     * It stays null until the first onViewCreated. onDestroyView does not clear it, so later views
     * reuse it.
     */
    private var actaAdapter: ActaAdapter? = null

    companion object {
        @JvmStatic
        fun newInstance(): PartidoEquipoFragment {
            return PartidoEquipoFragment().apply {
                // The fragment is created with an empty arguments bundle.
                arguments = Bundle()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_partidos_equipo, container, false)
    }


    override fun onFragmentVisible() {
        // The intent carries the action string "broadCastFragmentIndexChange" and the extra "type"
        // set to the PartidosEquipo section.
        val currentSectionIntent = Intent("broadCastFragmentIndexChange")
        currentSectionIntent.putExtra("type", MainActivity.Section.PartidosEquipo)
        LocalBroadcastManager.getInstance(act).sendBroadcast(currentSectionIntent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // act is only assigned when the host is an Activity. onFragmentVisible, onViewCreated and
        // onMatchReportSelected all read it, so they must not run before this.
        if (context is Activity) {
            act = context
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


            val layoutManager = LinearLayoutManager(act)
            layoutManager.setOrientation(RecyclerView.VERTICAL)

            requireView().findViewById<RecyclerView>(Resources2.Id.recyclerParActa).layoutManager = layoutManager
            // Fixed size tells the RecyclerView that adapter changes do not resize it, so it can
            // skip relayout.
            requireView().findViewById<RecyclerView>(Resources2.Id.recyclerParActa).setHasFixedSize(true)

            // Turning change animations off stops the crossfade when setActas rebinds rows. The
            // hard cast needs a SimpleItemAnimator here, and a null or different animator would
            // throw.
            val itemAnimator = requireView().findViewById<RecyclerView>(Resources2.Id.recyclerParActa).itemAnimator
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            val actas = RESTHelper.getInstance().actaEntries

            // The first view builds the adapter. A recreated view keeps the same adapter and loads
            // the current entries through setActas.
            if (actaAdapter == null) {
                actaAdapter = ActaAdapter(act,actas, this)
            } else {
                actaAdapter!!.setActas(actas)
            }

            requireView().findViewById<RecyclerView>(Resources2.Id.recyclerParActa).adapter = actaAdapter

            // With no reports, only the empty panel shows, with its texts set and the retry card
            // hidden. Otherwise the panel is hidden and the list title is shown.
            if(actas.isEmpty()){

                requireView().findViewById<TextView>(Resources2.Id.emptyStateDescriptionView).text = getString(R.string.not_actas)
                requireView().findViewById<TextView>(Resources2.Id.emptyStateTitleView).text = getString(R.string.titu_empty_par)
                requireView().findViewById<TextView>(Resources2.Id.tituPartActa).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(Resources2.Id.emptyStateContainerView).visibility = View.VISIBLE
                requireView().findViewById<CardView>(Resources2.Id.emptyStateRetryCardView).visibility = View.GONE
            } else{
                requireView().findViewById<ConstraintLayout>(Resources2.Id.emptyStateContainerView).visibility = View.GONE
                requireView().findViewById<TextView>(Resources2.Id.tituPartActa).visibility = View.VISIBLE
            }

        // Closing only hides the overlay; the loaded document stays in the viewer.
        requireView().findViewById<ImageView>(Resources2.Id.icClose).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(Resources2.Id.ctnPdf).visibility = View.GONE
        }

        }

    /**
     * The PDF view calls this with the page count once a load started with onLoad(this) finishes.
     */
    override fun loadComplete(pages: Int) {
        val pdfInfo = requireView().findViewById<PDFView>(Resources2.Id.pdfView).documentMeta
    }

    // Downloads the report's PDF and shows it in the embedded viewer
    override fun onMatchReportSelected(actaDelegado: MatchReport) {
        // The overlay is made visible before the document is fetched and loaded. The PDF is fetched
        // in the background, and the viewer of a view still shown reads it from the stream when it
        // arrives, with a scroll handle attached.
        requireView().findViewById<ConstraintLayout>(Resources2.Id.ctnPdf).visibility = View.VISIBLE
        object : InputStreamTask() {
            override fun onPostExecute(stream: InputStream?) {
                // The viewer opens the stream at the first page and renders annotations.
                view?.findViewById<PDFView>(Resources2.Id.pdfView)
                    ?.fromStream(stream)
                    ?.onLoad(this@PartidoEquipoFragment)
                    ?.defaultPage(0)
                    ?.enableAnnotationRendering(true)
                    ?.scrollHandle(DefaultScrollHandle(act))
                    ?.load()
            }
        }.execute(actaDelegado.urlDocActa)
    }

    /**
     * The adapter is kept, and this is what lets the next onViewCreated reuse it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
