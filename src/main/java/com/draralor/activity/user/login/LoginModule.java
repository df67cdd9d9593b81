/*
 * Holds the LoginView given at construction and hands a LoginApiClient back unchanged as the
 * LoginApi.
 */
package com.draralor.activity.user.login;

public class LoginModule {

	private LoginView repository;

	public LoginModule(LoginView repository) {
		this.repository = repository;
	}

	LoginView getRepository() {
		return repository;
	}

	LoginApi provideModel(LoginApiClient apiClient) {
		return apiClient;
	}
}
