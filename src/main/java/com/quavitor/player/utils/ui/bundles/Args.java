/*
 * Defines shared argument keys, each tied to a value type, and builds a fragment whose arguments
 * hold only an ID.
 */
package com.quavitor.player.utils.ui.bundles;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

public class Args {
    public static final BundleArgument<String> URL = new BundleArgument<>(
            "KEY_URL",
            String.class
    );

    public static final BundleArgument<Integer> TITLE = new BundleArgument<>(
            "KEY_TITLE",
            Integer.class
    );

    public static final BundleArgument<Serializable> ID = new BundleArgument<>(
            "KEY_ID",
            Serializable.class
    );

    @Deprecated
    public static <FragmentType extends Fragment> FragmentType createFragmentForID(
            Context context,
            Class<FragmentType> fragmentClass,
            Serializable id
    ) {
        // The fragment is created by class name with the ID bundle as its arguments, so the
        // unchecked cast matches the class passed in.
        return (FragmentType)Fragment.instantiate(
                context,
                fragmentClass.getName(),
                ID.getBundle(id)
        );
    }

}
