/*
 * Relays notification data between NotificationRepository and the UI. getNotifications only asks
 * the repository to load. The result arrives through the repository's observable, which the init
 * block adds as a source of a private MediatorLiveData. Fragments read that data through
 * observeNotifications as read-only LiveData. readNotification forwards to the repository, and no
 * result of it is exposed here.
 */
package com.welrelin.tenderalerts.view.ui.notifications.ui.notification

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.welrelin.tenderalerts.models.notification.Notification
import com.welrelin.tenderalerts.models.notification.NotificationsResponse
import com.welrelin.tenderalerts.repositories.NotificationRepository
import com.welrelin.tenderalerts.utils.custom.Resource

class NotificationViewModel(application: Application) : AndroidViewModel(application) {
    private val notificationRepository: NotificationRepository =
        NotificationRepository(application)
    /**
     * This stays mutable only inside the class. Callers get it as plain LiveData, so only the
     * repository source can set values.
     */
    private val notificationsObservable: MediatorLiveData<Resource<NotificationsResponse>> =
        MediatorLiveData<Resource<NotificationsResponse>>()

    fun getNotifications() {
        notificationRepository.getNotifications()
    }

    fun observeNotifications(): LiveData<Resource<NotificationsResponse>> {
        return notificationsObservable
    }

    init {
        // The init block runs after the property initializers above it, so the repository already
        // exists. Each emission is passed on unchanged, and the mediator only listens to its
        // source while it has an active observer.
        notificationsObservable.addSource(
            notificationRepository.notificationsObservable,
            Observer { notificationsResponseResource: Resource<NotificationsResponse> ->
                notificationsObservable.setValue(
                    notificationsResponseResource
                )
            }
        )
    }

    fun readNotification(notification: Notification) {
        notificationRepository.readNotification(notification)
    }
}
