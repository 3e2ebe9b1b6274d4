/*
 * Loads targets from the database on the IO scheduler and delivers the results on the Android main
 * thread. It also builds sectioned lists: each run of targets that share an uppercased first
 * letter is preceded by that letter as a String header. getHeader relies on its input already
 * being sorted by the chosen name, and orderByScientific supplies that order for scientific names.
 * findTargetsByType replaces a target's default image with a culture-specific one when one exists.
 */
package br.com.lanvevo.adamainternational.features.listTarget.model.interactor

import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.database.database
import br.com.lanvevo.adamainternational.database.service.TargetDBService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TargetListInteractor {
    fun getTargetList(): Single<List<Target>> {
        return Single.fromCallable {
            // Targets with a blank defaultImage are dropped, so only targets with an image reach
            // the list.
            TargetDBService.findAllOrderByCommom().filter {
                it.defaultImage.isNotBlank()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun getHeader(list:MutableList<Target>,commumName:Boolean):MutableList<Any>{
        //Note: the list is expected to be already ordered by the name used for the headers
        val newList = mutableListOf<Any>()

        if(list.size==0){
            return newList
        }

        // Every name must be non-empty, because its first character is read here and again inside
        // the loop.
        var lastHeader =  if(commumName) Character.toUpperCase(list[0].commonName[0]) else Character.toUpperCase(list[0].scientificName[0])

        newList.add(lastHeader.toString())

        list.forEach {
            // Letters are compared uppercased, so the names "Apple", "avocado", "Bean" produce
            // ["A", Apple, avocado, "B", Bean].
            if((Character.toUpperCase(it.commonName[0]) == Character.toUpperCase(lastHeader) && commumName ) || (Character.toUpperCase(it.scientificName[0]) == Character.toUpperCase(lastHeader) && !commumName)){
                newList.add(it)
            }
            else{

                lastHeader = if(commumName) Character.toUpperCase(it.commonName[0]) else Character.toUpperCase(it.scientificName[0])
                newList.add(lastHeader.toString().toUpperCase())
                newList.add(it)
            }
        }

        return newList
    }

    fun orderByScientific(listCommon:MutableList<Target>):MutableList<Target>{
         // This returns a new list and leaves the input unsorted. Null names compare as equal.
         return listCommon.sortedWith { obj1, obj2 -> obj1?.scientificName?.compareTo(obj2?.scientificName ?: "") ?: 0 }.toMutableList()
    }

    /**
     * Busca os alvos pelo tipo, subtipo e cultura
     *
     */
    fun findTargetsByType(type: String, subtype: String, cultureName:String): Single<List<Target>> {

        return Single.fromCallable {
            TargetDBService.findTargetsFromType(type, subtype, cultureName).apply {

                forEach {target->

                    val imageTargets = database.imageTargetDao().findByIdTarget(target.id.toString(), cultureName)

                    // The matching Target objects are changed in place, using the first image
                    // found for the culture.
                    if(imageTargets.isNotEmpty()){
                        //se houver uma imagem para a cultura informada use-a
                        target.defaultImage = imageTargets[0].urlImage
                    }
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }


}
