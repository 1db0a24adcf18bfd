/*
 * Drives a menu RecyclerView with two row kinds. The first kind is an account header that shows
 * the current user's name and avatar from userConfig. The second kind is a menu entry that shows
 * the record's text and icon. Any record whose type is not "item" is drawn as an account header. A
 * tap on an entry passes its position to the delegate set through setOnClickMenu. Binding errors
 * are reported to the user as a toast instead of failing the bind.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.R
import com.obratix.lms.app.menu.Menu_model
import com.obratix.lms.app.splash.userConfig
import com.squareup.picasso.Picasso

import java.util.ArrayList

class Menu_adapter(itemsData: ArrayList<Menu_model>, context: Context) : RecyclerView.Adapter<Menu_adapter.ViewHolder>() {
    var itemsData: ArrayList<Menu_model> = itemsData
    var context: Context = context
    var thisClass: Menu_adapter = this



    /**
     * Null until setOnClickMenu is called, and item rows dereference it with !! when tapped.
     */
    private var onClick: OnItemClickedDelegate? = null


    /**
     * Account is the default code: a record typed "account" or "" gets 0, and only "item" gets 1.
     */
    private val TYPE_ITEM = 1
    private var TYPE_ACCOUNT = 0

    override fun getItemViewType(position: Int): Int {

        val item = itemsData[position]
        var type = TYPE_ACCOUNT
        if (item.type == "item") {
            type = TYPE_ITEM
        }
        return type
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val vi = LayoutInflater.from(parent.context);

        if (viewType == TYPE_ACCOUNT) {
            // The view is inflated without a parent, so its size comes from the minimums set here:
            // the parent's measured width and the height from the account dimension resource.
            val view: View = vi.inflate(R.layout.cell_account_type, null)
            view.minimumWidth = parent.measuredWidth
            view.minimumHeight = context.getResources().getDimension(R.dimen.menu_item_size_account).toInt()
            return AccountHolder(view)

        } else {
            val view: View = vi.inflate(R.layout.cell_menu_item, null)
            view.minimumWidth = parent.measuredWidth
            // Menu entries use their own height resource, which is separate from the account
            // header's.
            view.minimumHeight = context.getResources().getDimension(R.dimen.menu_item_size).toInt()
            return ItemHolder(view)

        }


    }


    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        try{
            val viewType = holder.itemViewType
            if (viewType == TYPE_ACCOUNT) {

                val holder = holder as AccountHolder


                //account
                holder.userName_txt.setText(userConfig.fullname.ifEmpty { "test user" });

                // The avatar is cropped to a circle and falls back to the profile drawable if
                // loading fails.
                Picasso.get().load(userConfig.avatar).error(R.drawable.profile).transform(Utilites.instance.CircleTransform()).into(holder.avatar_img);


            } else if (viewType == TYPE_ITEM) {
                val menu_model = itemsData[position]
                val holder = holder as ItemHolder
                //menu stuff
                holder.item_txt.setText(menu_model.txt);
                holder.item_icon.setImageResource(menu_model.icon)
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The position is captured at bind time and passed to the delegate
                        // unchanged.
                        onClick!!.onSelectItemMenu(position)
                    }
                })


            }

        }catch (e:Exception){
            // Binding failures show the exception text in a short toast.
            Toast.makeText(context,e.toString(), Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Registers the delegate that receives menu-entry taps.
     */
    fun setOnClickMenu(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }
    inner class ItemHolder(view: View) : ViewHolder(view) {

        var item_txt: TextView
        var item_icon: ImageView
        var container: LinearLayout


        init {


            item_txt = view.findViewById(R.id.item_txt)
            item_icon = view.findViewById(R.id.item_icon)
            container = view.findViewById(com.obratix.lms.app.iridwan.R.id.container)
        }


    }

    inner class AccountHolder(view: View) : ViewHolder(view) {

        var userName_txt: TextView
        var avatar_img: ImageView


        init {


            userName_txt = view.findViewById(R.id.userName_txt)
            avatar_img = view.findViewById(com.obratix.lms.app.iridwan.R.id.avatar_img)
        }


    }


    /**
     * Callback contract for menu rows. onSelectItemMenu receives the adapter position of the
     * tapped entry.
     */
    interface OnItemClickedDelegate{
        fun onSelectItemMenu(position: Int)
        fun onLogOut(position: Int)
    }
}
