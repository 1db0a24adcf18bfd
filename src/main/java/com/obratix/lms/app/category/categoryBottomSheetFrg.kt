/*
 * Shows a bottom sheet of categories and their sub-categories, loaded through a CategoryPresenter,
 * and hands the user's pick to the host that attached it. onViewCreated starts the category
 * request. didGetCategorySuccess puts an "All" entry first and requests each category's
 * sub-categories. Each sub-category reply fills its category by index and rebuilds the adapter.
 * Adapter taps reach onCategorySelect or didSelectSubCategory, which forward the pick to the
 * host's CategoryInterface and dismiss the sheet. mListData is the one list shared by the
 * presenter callbacks and the adapter, so every index passed around refers to it.
 */
package com.obratix.lms.app.category

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obratix.lms.app.Helper.Alert
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.CategoryBottomSheetAdapter

import timber.log.Timber

class categoryBottomSheetFrg : BottomSheetDialogFragment(), CategoryDelegate, CategoryBottomSheetAdapter.OnItemClickedDelegate {


    private var mListener: Listener? = null
    private var mPresenter: CategoryPresenter? = null
    private var mAdpater: CategoryBottomSheetAdapter? = null
    /**
     * Set in onAttach and cleared in onDetach. Both selection methods check it for null, so a pick
     * made after detach is dropped.
     */
    private var mCategoryDelegateItemTapListener: CategoryInterface? = null;

    /**
     * Entry count after the category reply, including "All". It is only logged.
     */
    var sizeItems = 0

    /**
     * Holds "MENU" while newInstance uses it as the bundle key. onCreate then replaces it with the
     * value stored under that key, so the lookup depends on this starting value.
     */
    var ARG_COME_FROM = "MENU";

    private var mListData: ArrayList<CategoryModel> = ArrayList()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomDialogTheme)
        if (arguments != null) {
            ARG_COME_FROM = requireArguments().getString(ARG_COME_FROM)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.category_frg_bottom_sheet, container, false)


    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setPadding(0, 0, 0, 0)
        mListData.clear()
        // A "loader" placeholder row fills the list until the category reply clears it.
        mListData.add(CategoryModel(0, null, null, ArrayList<SubCategoryModel>(), "loader", false))
        val progressBar: ProgressBar = requireView().findViewById(R.id.progressBar)
        progressBar.visibility = View.VISIBLE

        mPresenter = CategoryPresenter(context!!)
        mPresenter!!.delegate = this
        mPresenter!!.categoryTap()


    }


    public override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment != null) {
            // A parent fragment takes priority over the activity. The casts throw if the host does
            // not implement both interfaces.
            mListener = parentFragment as Listener
            mCategoryDelegateItemTapListener = parentFragment as CategoryInterface

        } else {
            mListener = context as Listener
            mCategoryDelegateItemTapListener = context as CategoryInterface
        }

    }

    override fun onDetach() {
        mListener = null

        mCategoryDelegateItemTapListener = null
        super.onDetach()
    }

    override fun onCategorySelect(position: Int) {
        if (mCategoryDelegateItemTapListener != null)
            // Passing -3 as subCategoryIndex marks a whole-category pick. Position indexes
            // mListData, so position 0 is "All".
            mCategoryDelegateItemTapListener!!.didSelectCategory(
                mListData[position],
                -3
            )
        dismiss();

    }

    override fun didExpand(index: Int) {
        mAdpater!!.notifyDataSetChanged()
    }

    override fun didSelectSubCategory(
        item: SubCategoryModel,
        index: Int,
        subCategoryID: Int,
        categoryID: Int,
        categoryIndex: Int
    ) {
        if (mCategoryDelegateItemTapListener!=null)
            // The parent category is found through item.mainIndex, which didGetSubCategorySuccess
            // stamps. The other ids are unused here.
            mCategoryDelegateItemTapListener!!.didSelectCategory(mListData[item.mainIndex],index)
        dismiss();

    }

    companion object {
        fun newInstance(comeFrom: String): categoryBottomSheetFrg {
            val fragment = categoryBottomSheetFrg()
            val args = Bundle()
            args.putString(fragment.ARG_COME_FROM, comeFrom)
            fragment.arguments = args
            return fragment
        }
    }

    interface Listener {
        fun onItemClicked(position: Int)
    }

    interface CategoryInterface {
        fun didSelectCategory(
            categoryModelSelected: CategoryModel,
            subCategoryIndex: Int
        )
    }

    override fun didGetCategorySuccess(response: CategoryCollectionParser) {
        // List changes run on the UI thread. If the fragment has no activity, the reply is
        // ignored.
        activity?.runOnUiThread {


            mListData.clear()
            // "All" gets id -5 at index 0, so server categories start at index 1; three categories
            // give sizeItems 4.
            mListData.add(
                0,
                CategoryModel(
                    -5,
                    getString(R.string.all),
                    "thumb",
                    ArrayList<SubCategoryModel>(),
                    null,
                    false
                )
            )
            mListData.addAll(response.data)

            for (i in 0 until mListData.size) {
                Log.d("mListData", mListData[i].toString())
            }
            sizeItems = mListData.size
            // Request the sub-categories of every category
            for (i in mListData) {
                i.subCategory = ArrayList<SubCategoryModel>()
                // One request per entry, "All" included with id -5. The list index travels with it
                // so each reply finds its category.
                mPresenter!!.subCategoryTap(i.id!!, mListData.indexOf(i))
            }
        }


    }

    override fun didGetCategoryFail(msg: String) {
        // The list is not cleared, so the "empty" row is appended after the existing rows.
        mListData.add(CategoryModel(0, null, null, ArrayList<SubCategoryModel>(), "empty", false))

        if (mAdpater != null) {
            mAdpater!!.notifyDataSetChanged()

            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        } else if (activity != null) {
            // no list yet: the error is shown and the sheet closes, as when there are no categories
            Alert.instance.showMessageError(activity!!, msg)
            dismiss()
        }
    }

    override fun didEmpty() {
        if (activity == null) return // the sheet was closed before the reply
        mListData.clear()
        mListData.add(CategoryModel(0, null, null, ArrayList<SubCategoryModel>(), "empty", false))
        Alert.instance.showMessage(context as Activity, getString(R.string.nocurriculum))
        dismiss()

        mAdpater?.notifyDataSetChanged()
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    override fun didGetSubCategorySuccess(response: SubCategoryCollectionParser, index: Int) {
        activity?.runOnUiThread {
            for (i in 0 until response.data.size) {
                Timber.d("SubcateogtyCheck " + response.data[i].title)

                // Stamping the owning category's index here lets didSelectSubCategory find the
                // parent.
                response.data[i].mainIndex = index;

            }
            mListData[index].subCategory.clear()

            mListData[index].subCategory.addAll(response.data)
            for (i in 0 until mListData[index].subCategory.size) {
                Timber.d("SubcateogtyCheck " + response.data[i].title)
            }

            Timber.d((sizeItems - 1).toString() + " == " + index + "  " + (mListData.size == index))

            // Every reply builds and attaches a new adapter over the same list. The list appears
            // with the first reply, and each later reply adds sub-categories.
            mAdpater = CategoryBottomSheetAdapter(mListData, context!!)

            mAdpater!!.setOnClickSchedule(this)

            requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.list).adapter = mAdpater
            requireView().findViewById<RecyclerView>(R.id.list).isNestedScrollingEnabled = true
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            mAdpater!!.notifyDataSetChanged()

        }
    }

    override fun didSubGetCategoryFail(msg: String, index: Int) {
        try {
            // That category keeps the empty sub-category list set in didGetCategorySuccess. An
            // exception from the refresh is swallowed, for example when no reply has succeeded yet
            // and there is no adapter.
            mAdpater!!.notifyDataSetChanged()
        }catch (e:Exception)
        {

        }

    }

    override fun didSubCategoryEmpty() {
    }


}
