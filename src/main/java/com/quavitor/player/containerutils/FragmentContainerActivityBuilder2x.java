/*
 * Static helpers that launch FragmentContainerActivity2x showing a given fragment class. Each
 * public overload calls startActivity, which builds an intent carrying the fragment's class name,
 * its argument bundle and a back-button flag under the keys from FragmentContainerActivityKey.
 */
package com.quavitor.player.containerutils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class FragmentContainerActivityBuilder2x {

  public static void startWithFragment(Context context,
                                       Class<? extends Fragment> fragmentClass,
                                       Bundle args)
  {
    startActivity(context, fragmentClass, args, false);
  }

  public static void startWithFragment(Context context,
                                       Class<? extends Fragment> fragmentClass)
  {
    // Passes an empty bundle rather than null, so the activity always finds an arguments extra.
    startActivity(context, fragmentClass, new Bundle(), false);
  }

  public static void startWithBackButtonFragment(Context context,
                                                 Class<? extends Fragment> fragmentClass)
  {
    startActivity(context, fragmentClass, new Bundle(), true);
  }

  public static void startWithBackButtonFragment(Context context,
                                                 Class<? extends Fragment> fragmentClass,
                                                 Bundle args)
  {
    startActivity(context, fragmentClass, args, true);
  }


  private static void startActivity(Context context,
                                    Class<? extends Fragment> fragmentClass,
                                    Bundle args, boolean withBackButton)
  {
    // Only the class name goes into the intent, and the activity rebuilds the fragment from it, so
    // the class needs a public no-argument constructor.
    Intent intent = buildIntent(context, fragmentClass.getName(), args, withBackButton);
    context.startActivity(intent);
  }

  private static Intent buildIntent(Context context, String fragmentName,
                                    Bundle args, boolean withBackButton)
  {
    Intent intent = new Intent(context, FragmentContainerActivity2x.class);
    // Each key must match the one the activity reads in setInsideFragment and tryToSetBackButton.
    intent.putExtra(FragmentContainerActivityKey.KEY_FRAGMENT_NAME.getKey(), fragmentName);
    intent.putExtra(FragmentContainerActivityKey.KEY_WITH_BACK_BUTTON.getKey(), withBackButton);
    intent.putExtra(FragmentContainerActivityKey.KEY_FRAGMENT_ARGUMENTS.getKey(), args);

    return intent;
  }
}
