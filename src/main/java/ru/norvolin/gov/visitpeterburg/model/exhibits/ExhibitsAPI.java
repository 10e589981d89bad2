/*
 * Declares two GET calls: the exhibit group list, and one exhibit's detail by the integer id
 * placed in the path.
 */
package ru.norvolin.gov.visitpeterburg.model.exhibits;

import rx.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import ru.norvolin.gov.visitpeterburg.model.exhibits.detail.ExhibitDetail;
import ru.norvolin.gov.visitpeterburg.model.exhibits.list.ExhibitsResponse;

public interface ExhibitsAPI {

    @GET("exhibit/list/")
    Observable<List<ExhibitsResponse>> getAllExhibits();

    @GET("exhibit/get/{id}/")
    Observable<ExhibitDetail> getExhibitById(@Path("id") int exhibitId);
}
