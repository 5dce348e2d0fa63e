package com.sy277.app.core.view.user

import android.os.Bundle
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sy277.app.core.view.userForm

class CertificationFragment : Fragment() {
    /**
     * The tip TextView is inserted at index 0, above the inputs, which shifts the fields and
     * button down by one. The form closes the hosting activity only on success.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        requireContext().userForm("certification", "提交", "姓名" to "real_name", "身份证号" to "idcard") { activity?.finish() }
            .apply { addView(TextView(context).also { it.text = requireArguments().getString("tip") }, 0) }

    companion object {
        /**
         * The tip travels in the arguments, which is the only fragment state
         * FragmentHolderActivity carries across.
         */
        fun newInstance(tip: String) = CertificationFragment().apply { arguments = Bundle().apply { putString("tip", tip) } }
    }
}
