/*
 * Gives screens tender and notification data. Action methods forward straight to
 * TenderAlertRepository or NotificationRepository, and the results come back through the
 * repositories' LiveData. init mirrors that LiveData into this ViewModel's own MediatorLiveData,
 * which the observe methods return. Each addSource callback copies the value unchanged, and a
 * mediator only listens to its source while it has an active observer. Results of getDoc and
 * sendAction are not mirrored here.
 */
package com.welrelin.tenderalerts.view.ui.home

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.welrelin.tenderalerts.models.notification.NotificationsCountResponse
import com.welrelin.tenderalerts.models.tenders.TenderApplication
import com.welrelin.tenderalerts.models.tenders.TenderApplicationResponse
import com.welrelin.tenderalerts.models.tenders.TenderRequestResponse
import com.welrelin.tenderalerts.repositories.NotificationRepository
import com.welrelin.tenderalerts.repositories.TenderAlertRepository
import com.welrelin.tenderalerts.utils.custom.Resource

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private var tendersRepository: TenderAlertRepository
    private var notificationRepository: NotificationRepository
    private val tenderRequests: MediatorLiveData<Resource<TenderRequestResponse>>
    private val tenderApplication: MediatorLiveData<Resource<TenderApplicationResponse>>
    private val notificationsCountObservable: MediatorLiveData<Resource<NotificationsCountResponse>>


    /**
     * The repositories are built before the addSource calls read their LiveData properties.
     */
    init {
        tendersRepository = TenderAlertRepository(application)
        tenderRequests = MediatorLiveData()
        tenderApplication = MediatorLiveData()
        notificationRepository = NotificationRepository(application)
        notificationsCountObservable = MediatorLiveData()
        tenderRequests.addSource(tendersRepository.tenderRequestsObservable) { resp -> tenderRequests.value = resp }
        tenderApplication.addSource(tendersRepository.tenderApplicationObservable) { resp -> tenderApplication.value = resp }
        notificationsCountObservable.addSource(notificationRepository.notificationsCountObservable) { resp -> notificationsCountObservable.value = resp }
        }

    fun observeTenderRequests(): MediatorLiveData<Resource<TenderRequestResponse>> {
        return tenderRequests
    }

    /**
     * Both arguments pass unchanged to getAllTenders; the result arrives later through
     * observeTenderRequests.
     */
    fun getTenderRequests(tenderId: Int, my_tender: Int) {
        tendersRepository.getAllTenders(tenderId, my_tender)
    }

    fun getDoc(fileUrl: String) {
        tendersRepository.downloadDoc(fileUrl)
    }
    fun sendAction(quote: TenderApplication) {
        tendersRepository.sendQouteAction(quote)
    }

    /**
     * The result arrives through observeUploadTenders, not as a return value.
     */
    fun createTenderApplication(tenderApplication: TenderApplication) {
        tendersRepository.uploadTenderApplication(tenderApplication)
    }

    fun observeUploadTenders(): MediatorLiveData<Resource<TenderApplicationResponse>> {
        return tenderApplication
    }
//notifications
fun observeNotificationCount(): LiveData<Resource<NotificationsCountResponse>> {
    // Returned as read-only LiveData, unlike the other two observe methods, which expose the
    // mediator itself.
    return notificationsCountObservable
}
    /**
     * The count arrives later through observeNotificationCount.
     */
    fun notificationCount() {
        notificationRepository.getNotificationsCount()
    }

}
