/*
 * Completion listener for a Void task: when the task finishes, it passes one message to the held
 * service's zzdo if the task succeeded and another if it did not, then calls access$5500 with that
 * service and null.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzemy;

    zzaa(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.zzemy = castRemoteDisplayLocalService;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            this.zzemy.zzdo("remote display stopped");
        } else {
            this.zzemy.zzdo("Unable to stop the remote display, result unsuccessful");
        }
        // This runs after either branch, so null is passed whether or not the task succeeded.
        CastRemoteDisplayLocalService.access$5500(this.zzemy, null);
    }
}
