/*
 * Exposes the add-tender screen's server calls to the UI. Each request method forwards to a
 * repository created from the application, and its result arrives later on a matching observable
 * rather than as a return value. Four MediatorLiveData fields mirror the repository's LiveData
 * streams one to one. A caller therefore observes the matching observe method first and then calls
 * the trigger method to see the outcome.
 */
package com.welrelin.tenderalerts.view.ui.addtender

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.welrelin.tenderalerts.models.FileUploadResponse
import com.welrelin.tenderalerts.models.categories.CategoryItemResponse
import com.welrelin.tenderalerts.models.tenders.TenderRequest
import com.welrelin.tenderalerts.models.tenders.TenderRequestResponse
import com.welrelin.tenderalerts.models.types.typeItemResponse
import com.welrelin.tenderalerts.repositories.TenderAlertRepository
import com.welrelin.tenderalerts.utils.custom.Resource

class TenderViewModel(application: Application): AndroidViewModel(application) {

    /**
     * One repository per view model instance. Its observables are the sources wired up in init,
     * and because this property is declared above init it is already initialised when init runs.
     */
    private var tenderAlertRepository = TenderAlertRepository(application)

    private val uploadfileObservable = MediatorLiveData<Resource<FileUploadResponse>>()



    private val tenderCategories =
        MediatorLiveData<Resource<CategoryItemResponse>>()

    private val tenderTypes =
        MediatorLiveData<Resource<typeItemResponse>>()


    private val uploadTenders =
        MediatorLiveData<Resource<TenderRequestResponse>>()


    /**
     * Each source value, null included, is passed straight through to its mediator. A mediator
     * only listens to its source while it has an active observer of its own. A result emitted
     * while no screen is observing therefore reaches the UI as the source's latest value once
     * observation begins.
     */
    init {
        uploadfileObservable.addSource(tenderAlertRepository.uploadfileObservable, object : Observer<Resource<FileUploadResponse>> {
            override fun onChanged(fileUploadResponse: Resource<FileUploadResponse>?) {
                uploadfileObservable.value = fileUploadResponse
            }
        })

        tenderCategories.addSource(tenderAlertRepository.tenderCategoriesObservable, object : Observer<Resource<CategoryItemResponse>> {
            override fun onChanged(listResource: Resource<CategoryItemResponse>?) {
                tenderCategories.value = listResource
            }
        })

        tenderTypes.addSource(tenderAlertRepository.tenderTypesObservable, object : Observer<Resource<typeItemResponse>> {
            override fun onChanged(listResource: Resource<typeItemResponse>?) {
                tenderTypes.value = listResource
            }
        })


        uploadTenders.addSource(tenderAlertRepository.tenderCreateObservable, object : Observer<Resource<TenderRequestResponse>> {
            override fun onChanged(listResource: Resource<TenderRequestResponse>?) {
                uploadTenders.value = listResource
            }
        })

    }


    fun observeUploadImage(): LiveData<Resource<FileUploadResponse>> {
        return uploadfileObservable
    }

    /**
     * This only starts the upload; the outcome arrives through observeUploadImage.
     */
    fun uploadImage(uri: String){
        tenderAlertRepository.uploadImage(uri)
    }


    fun getCategories(){
        tenderAlertRepository.getTenderCategories()
    }

    fun observeTenderCategories(): MediatorLiveData<Resource<CategoryItemResponse>> {
        return tenderCategories
    }

    fun getTypes(){
        tenderAlertRepository.getTenderTypes()
    }

    fun observeTenderTypes(): MediatorLiveData<Resource<typeItemResponse>> {
        return tenderTypes
    }


    fun uploadTenderRequest(tenderRequest: TenderRequest){
        tenderAlertRepository.uploadTender(tenderRequest)
    }

    fun observeUploadTenders(): MediatorLiveData<Resource<TenderRequestResponse>> {
        return uploadTenders
    }

}
