/*
 * Maps layout resource ids to their generated data binding classes so the data binding library can
 * build a binding for an inflated view. A static table turns each layout id into a small internal
 * id. getDataBinder looks that up, requires the root view to carry a tag and picks one of two
 * builder methods by splitting the internal ids into blocks of 50. The chosen builder compares the
 * tag text with its layout's expected tag before it constructs the binding. Layouts missing from
 * the table yield null, and collectDependencies adds the library's base adapters mapper.
 */
package yc.com.securitiesIndustry;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.List;

import app.core.common.databinding.ActivityLogoutAccountBinding;
import app.core.common.databinding.ActivitySubjectDetailMainBinding;
import app.core.common.databinding.FragmentIndexSubjectBinding;
import app.core.common.databinding.FragmentUpgradeAppBinding;
import app.core.common.databinding.ActivityAboutBinding;
import app.core.common.databinding.ActivityMainBinding;
import app.core.common.databinding.ActivitySubjectErrorBinding;
import app.core.common.databinding.FragmentInviteNewBinding;
import app.core.common.databinding.ActivityAfficheDetailBinding;
import app.core.common.databinding.ActivityPayBinding;
import app.core.common.databinding.ActivitySuggestFeedbackBinding;
import app.core.common.databinding.FragmentLoginMainBinding;
import app.core.common.databinding.ActivityBindPhoneBinding;
import app.core.common.databinding.ActivityPaySelectBinding;
import app.core.common.databinding.ActivityWebBinding;
import app.core.common.databinding.FragmentLoginPhoneBinding;
import app.core.common.databinding.ActivityChangNameBinding;
import app.core.common.databinding.ActivityPaySuccessBinding;
import app.core.common.databinding.FragmentAuthCodeBinding;
import app.core.common.databinding.FragmentLoginTintBinding;
import app.core.common.databinding.ActivityChangSignBinding;
import app.core.common.databinding.ActivityPersonInfoBinding;
import app.core.common.databinding.FragmentCollectMainBinding;
import app.core.common.databinding.FragmentMineBinding;
import app.core.common.databinding.ActivityCityLocationBinding;
import app.core.common.databinding.ActivityExamCalendarBinding;
import app.core.common.databinding.ActivityRewardSubjectSelectBinding;
import app.core.common.databinding.FragmentCommonViewBinding;
import app.core.common.databinding.FragmentPrivacyPolicyBinding;
import app.core.common.databinding.ActivityExamDetailBinding;
import app.core.common.databinding.ActivitySearchBinding;
import app.core.common.databinding.FragmentCopyWxBinding;
import app.core.common.databinding.FragmentScanCodeBinding;
import app.core.common.databinding.ActivityInformationDetailBinding;
import app.core.common.databinding.ActivitySelectSubjectBinding;
import app.core.common.databinding.FragmentExitExamBinding;
import app.core.common.databinding.FragmentSearchHistoryRecBinding;
import app.core.common.databinding.ActivityInviteBinding;
import app.core.common.databinding.ActivityServiceCenterBinding;
import app.core.common.databinding.FragmentExperienceBinding;
import app.core.common.databinding.FragmentSearchResultBinding;
import app.core.common.databinding.ActivityLoginBinding;
import app.core.common.databinding.ActivitySetingBinding;
import app.core.common.databinding.FragmentHeadlineMainBinding;
import app.core.common.databinding.FragmentServiceDetailBinding;
import app.core.common.databinding.ActivityLoginLucencyBinding;
import app.core.common.databinding.ActivitySplashBinding;
import app.core.common.databinding.FragmentIndexBinding;
import app.core.common.databinding.FragmentServiceListBinding;
import app.core.common.databinding.ActivityLoginNewBinding;
import app.core.common.databinding.ActivitySubWebBinding;
import app.core.common.databinding.FragmentIndexNewBinding;
import app.core.common.databinding.FragmentSubjectDetailMainBinding;
import app.core.common.databinding.ActivityOfficialMessageBinding;

/**
 * Holds no instance state: every method reads only the static layoutIds table and its own
 * arguments, so all instances give the same results. The table is filled once in the static block
 * when the class is initialized, before any lookup can run.
 */
public class DataBinderMapperImpl extends DataBinderMapper{
	/**
	 * Maps each layout resource id to an internal id from 1 to 54, and the capacity of 54 equals
	 * the number of puts. Internal ids must be unique, start at 1 and never be 0, since 0 is what
	 * a missing key returns. Each value must equal the case number that builds that layout's
	 * binding. The group that value falls into decides which method holds the case. The numbers
	 * run in alphabetical order of layout name, so inserting a layout mid-list means renumbering
	 * every later entry and its case.
	 */
	public static final SparseIntArray layoutIds = new SparseIntArray(54);
	static {
		// Keys are this package's R.layout ids and values are internal ids. SparseIntArray keeps
		// keys sorted and finds them by binary search, so the order of these puts does not affect
		// lookups. A second put with the same key keeps only the later value. Giving two keys the
		// same value would send both layouts to one case, whose exact tag check would then reject
		// the other layout's views.
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_about, 1);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_affiche_detail, 2);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_bind_phone, 3);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_chang_name, 4);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_chang_sign, 5);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_city_location, 6);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_exam_calendar, 7);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_exam_detail, 8);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_information_detail, 9);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_invite, 10);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_login, 11);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_login_lucency, 12);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_login_new, 13);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_logout_account, 14);
		// activity_main maps to 15, so its views reach case 15 of createBindingGroupOne, because
		// (15 - 1) / 50 is 0.
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_main, 15);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_pay, 16);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_pay_select, 17);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_pay_success, 18);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_person_info, 19);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_reward_subject_select, 20);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_search, 21);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_select_subject, 22);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_service_center, 23);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_seting, 24);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_splash, 25);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_sub_web, 26);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_subject_detail_main, 27);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_subject_error, 28);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_suggest_feedback, 29);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_web, 30);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_auth_code, 31);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_collect_main, 32);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_common_view, 33);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_copy_wx, 34);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_exit_exam, 35);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_experience, 36);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_headline_main, 37);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_index, 38);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_index_new, 39);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_index_subject, 40);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_invite_new, 41);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_login_main, 42);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_login_phone, 43);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_login_tint, 44);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_mine, 45);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_privacy_policy, 46);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_scan_code, 47);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_search_history_rec, 48);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_search_result, 49);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_service_detail, 50);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_service_list, 51);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_subject_detail_main, 52);
		layoutIds.put(yc.com.securitiesIndustry.R.layout.fragment_upgrade_app, 53);
		// activity_official_message takes 54 after the fragment entries rather than a place in
		// name order, so it lands in the second group, because (54 - 1) / 50 is 1. Adding a layout
		// at 55 in the same way needs only a new put and a case 55 in createBindingGroupTwo.
		layoutIds.put(yc.com.securitiesIndustry.R.layout.activity_official_message, 54);
	}

	@SuppressWarnings("UnnecessaryLocalVariable")
	@Override
	public List<DataBinderMapper> collectDependencies() {
		// A new list and a new base adapters mapper are created on each call; capacity 1 matches
		// the single add.
		ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		return result;
	}

/**
 * Turns a layout id and its inflated root view into a binding. The checks run in order: the layout
 * is in the table, the root has a tag, and then, inside the chosen builder, the tag text matches.
 * A binding is returned only when all three pass.
 */
@Override  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
	// SparseIntArray.get returns 0 for a key that was never put, and no put uses 0, so internalId
	// > 0 means exactly that the layout is in the table. For an unknown layout the tag is never
	// read, so even an untagged view gets null rather than an exception.
	int internalId = layoutIds.get(layoutId);
	if(internalId > 0){
		// The tag is read once and passed to the builder, so the builder compares the same object
		// that was null-checked here.
		final Object tag = view.getTag();
		if(tag == null) {
			// A missing tag throws RuntimeException before any group is chosen, while a tag that
			// is present but wrong throws IllegalArgumentException inside a builder, so the two
			// failures differ in exception type.
			throw new RuntimeException("view must have a tag");
		}
		// find which method will have it. -1 is necessary because first id starts with 1;
		int localizedLayoutId = (internalId - 1) / 50;
		// Worked example: internalId 50 gives (50 - 1) / 50 = 0 and goes to group one. 51 gives 50
		// / 50 = 1 and goes to group two, and 54 gives 53 / 50 = 1. Without the -1, id 50 would
		// compute 1 and reach group two, which has no case 50, and the result would be null.
		switch(localizedLayoutId) {
			case  0:{
				return createBindingGroupOne(bindingComponent, view, internalId, tag);
			}
			case  1:{
				return createBindingGroupTwo(bindingComponent, view, internalId, tag);
			}
		}
	}
	// Reached for a layout missing from the table, and also for any internal id above 100, whose
	// group index of 2 or more matches neither case.
	return null;
}
  /**
   * Builds bindings for internal ids 1 to 50. Each case accepts one exact tag string and
   * constructs that layout's generated binding class from the component and the root view. Any
   * other tag throws an IllegalArgumentException that names the expected layout and echoes the tag
   * received.
   */
  public final ViewDataBinding createBindingGroupOne(DataBindingComponent bindingComponent, View view, int internalId, Object tag) {
		switch(internalId) {
			case  1:{
				// equals is called on the string literal, so a null tag would compare false rather
				// than throw. Because getDataBinder has already rejected null, a tag reaching here is never
				// null.
				if ("layout/activity_about_0".equals(tag)) {
					return new ActivityAboutBinding(bindingComponent, view);
				}
				// String concatenation turns the tag object into text through its toString, so the
				// message shows whatever object was set as the tag, not only strings.
				throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
			}
			case  2:{
				// The tag parameter is an Object. A tag that is not a String, such as an Integer
				// or a view set by other code, never equals the literal and always ends in the
				// exception below.
				if ("layout/activity_affiche_detail_0".equals(tag)) {
					return new ActivityAfficheDetailBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_affiche_detail is invalid. Received: " + tag);
			}
			case  3:{
				if ("layout/activity_bind_phone_0".equals(tag)) {
					return new ActivityBindPhoneBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_bind_phone is invalid. Received: " + tag);
			}
			case  4:{
				if ("layout/activity_chang_name_0".equals(tag)) {
					return new ActivityChangNameBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_chang_name is invalid. Received: " + tag);
			}
			case  5:{
				if ("layout/activity_chang_sign_0".equals(tag)) {
					return new ActivityChangSignBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_chang_sign is invalid. Received: " + tag);
			}
			case  6:{
				if ("layout/activity_city_location_0".equals(tag)) {
					return new ActivityCityLocationBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_city_location is invalid. Received: " + tag);
			}
			case  7:{
				if ("layout/activity_exam_calendar_0".equals(tag)) {
					return new ActivityExamCalendarBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_exam_calendar is invalid. Received: " + tag);
			}
			case  8:{
				if ("layout/activity_exam_detail_0".equals(tag)) {
					return new ActivityExamDetailBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_exam_detail is invalid. Received: " + tag);
			}
			case  9:{
				if ("layout/activity_information_detail_0".equals(tag)) {
					return new ActivityInformationDetailBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_information_detail is invalid. Received: " + tag);
			}
			case  10:{
				if ("layout/activity_invite_0".equals(tag)) {
					return new ActivityInviteBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_invite is invalid. Received: " + tag);
			}
			case  11:{
				// Matching is exact, not by prefix: a view tagged layout/activity_login_new_0
				// fails this case and passes only case 13, although both layout names begin with
				// activity_login.
				if ("layout/activity_login_0".equals(tag)) {
					return new ActivityLoginBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
			}
			case  12:{
				if ("layout/activity_login_lucency_0".equals(tag)) {
					return new ActivityLoginLucencyBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_login_lucency is invalid. Received: " + tag);
			}
			case  13:{
				if ("layout/activity_login_new_0".equals(tag)) {
					return new ActivityLoginNewBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_login_new is invalid. Received: " + tag);
			}
			case  14:{
				if ("layout/activity_logout_account_0".equals(tag)) {
					return new ActivityLogoutAccountBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_logout_account is invalid. Received: " + tag);
			}
			case  15:{
				// Each case number must equal the value that layoutIds gives its layout. If
				// activity_main were stored under another number, its views would reach that
				// number's case and fail its tag check.
				if ("layout/activity_main_0".equals(tag)) {
					return new ActivityMainBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
			}
			case  16:{
				if ("layout/activity_pay_0".equals(tag)) {
					return new ActivityPayBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_pay is invalid. Received: " + tag);
			}
			case  17:{
				if ("layout/activity_pay_select_0".equals(tag)) {
					return new ActivityPaySelectBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_pay_select is invalid. Received: " + tag);
			}
			case  18:{
				if ("layout/activity_pay_success_0".equals(tag)) {
					return new ActivityPaySuccessBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_pay_success is invalid. Received: " + tag);
			}
			case  19:{
				if ("layout/activity_person_info_0".equals(tag)) {
					return new ActivityPersonInfoBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_person_info is invalid. Received: " + tag);
			}
			case  20:{
				if ("layout/activity_reward_subject_select_0".equals(tag)) {
					return new ActivityRewardSubjectSelectBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_reward_subject_select is invalid. Received: " + tag);
			}
			case  21:{
				if ("layout/activity_search_0".equals(tag)) {
					return new ActivitySearchBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
			}
			case  22:{
				if ("layout/activity_select_subject_0".equals(tag)) {
					return new ActivitySelectSubjectBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_select_subject is invalid. Received: " + tag);
			}
			case  23:{
				if ("layout/activity_service_center_0".equals(tag)) {
					return new ActivityServiceCenterBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_service_center is invalid. Received: " + tag);
			}
			case  24:{
				if ("layout/activity_seting_0".equals(tag)) {
					return new ActivitySetingBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_seting is invalid. Received: " + tag);
			}
			case  25:{
				if ("layout/activity_splash_0".equals(tag)) {
					return new ActivitySplashBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
			}
			case  26:{
				if ("layout/activity_sub_web_0".equals(tag)) {
					return new ActivitySubWebBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_sub_web is invalid. Received: " + tag);
			}
			case  27:{
				if ("layout/activity_subject_detail_main_0".equals(tag)) {
					return new ActivitySubjectDetailMainBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_subject_detail_main is invalid. Received: " + tag);
			}
			case  28:{
				if ("layout/activity_subject_error_0".equals(tag)) {
					return new ActivitySubjectErrorBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_subject_error is invalid. Received: " + tag);
			}
			case  29:{
				if ("layout/activity_suggest_feedback_0".equals(tag)) {
					return new ActivitySuggestFeedbackBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_suggest_feedback is invalid. Received: " + tag);
			}
			case  30:{
				// activity_web and activity_sub_web are separate layouts with separate cases; a
				// view tagged for one fails the other's check.
				if ("layout/activity_web_0".equals(tag)) {
					return new ActivityWebBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for activity_web is invalid. Received: " + tag);
			}
			case  31:{
				// From 31 on the ids cover fragment layouts, but routing never looks at the name:
				// fragment and activity bindings go through the same tag rule and the same group
				// split.
				if ("layout/fragment_auth_code_0".equals(tag)) {
					return new FragmentAuthCodeBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_auth_code is invalid. Received: " + tag);
			}
			case  32:{
				if ("layout/fragment_collect_main_0".equals(tag)) {
					return new FragmentCollectMainBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_collect_main is invalid. Received: " + tag);
			}
			case  33:{
				if ("layout/fragment_common_view_0".equals(tag)) {
					return new FragmentCommonViewBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_common_view is invalid. Received: " + tag);
			}
			case  34:{
				if ("layout/fragment_copy_wx_0".equals(tag)) {
					return new FragmentCopyWxBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_copy_wx is invalid. Received: " + tag);
			}
			case  35:{
				if ("layout/fragment_exit_exam_0".equals(tag)) {
					return new FragmentExitExamBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_exit_exam is invalid. Received: " + tag);
			}
			case  36:{
				if ("layout/fragment_experience_0".equals(tag)) {
					return new FragmentExperienceBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_experience is invalid. Received: " + tag);
			}
			case  37:{
				if ("layout/fragment_headline_main_0".equals(tag)) {
					return new FragmentHeadlineMainBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_headline_main is invalid. Received: " + tag);
			}
			case  38:{
				// fragment_index, fragment_index_new and fragment_index_subject sit at 38, 39 and
				// 40. Because the match is exact, each tag passes only its own case.
				if ("layout/fragment_index_0".equals(tag)) {
					return new FragmentIndexBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_index is invalid. Received: " + tag);
			}
			case  39:{
				if ("layout/fragment_index_new_0".equals(tag)) {
					return new FragmentIndexNewBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_index_new is invalid. Received: " + tag);
			}
			case  40:{
				if ("layout/fragment_index_subject_0".equals(tag)) {
					return new FragmentIndexSubjectBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_index_subject is invalid. Received: " + tag);
			}
			case  41:{
				if ("layout/fragment_invite_new_0".equals(tag)) {
					return new FragmentInviteNewBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_invite_new is invalid. Received: " + tag);
			}
			case  42:{
				if ("layout/fragment_login_main_0".equals(tag)) {
					return new FragmentLoginMainBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_login_main is invalid. Received: " + tag);
			}
			case  43:{
				if ("layout/fragment_login_phone_0".equals(tag)) {
					return new FragmentLoginPhoneBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_login_phone is invalid. Received: " + tag);
			}
			case  44:{
				if ("layout/fragment_login_tint_0".equals(tag)) {
					return new FragmentLoginTintBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_login_tint is invalid. Received: " + tag);
			}
			case  45:{
				if ("layout/fragment_mine_0".equals(tag)) {
					return new FragmentMineBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_mine is invalid. Received: " + tag);
			}
			case  46:{
				if ("layout/fragment_privacy_policy_0".equals(tag)) {
					return new FragmentPrivacyPolicyBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_privacy_policy is invalid. Received: " + tag);
			}
			case  47:{
				if ("layout/fragment_scan_code_0".equals(tag)) {
					return new FragmentScanCodeBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_scan_code is invalid. Received: " + tag);
			}
			case  48:{
				if ("layout/fragment_search_history_rec_0".equals(tag)) {
					return new FragmentSearchHistoryRecBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_search_history_rec is invalid. Received: " + tag);
			}
			case  49:{
				if ("layout/fragment_search_result_0".equals(tag)) {
					return new FragmentSearchResultBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_search_result is invalid. Received: " + tag);
			}
			case  50:{
				// Case 50 is the last id this method serves, because (50 - 1) / 50 is 0 while 51
				// gives 1. Moving a layout across that boundary in layoutIds means moving its case
				// to the other builder method; otherwise getDataBinder reaches a switch with no
				// matching case and returns null.
				if ("layout/fragment_service_detail_0".equals(tag)) {
					return new FragmentServiceDetailBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_service_detail is invalid. Received: " + tag);
			}
		}
		// Only ids outside 1 to 50 get here, and getDataBinder routes none of those to this method.
		return null;
	}
  /**
   * Covers internal ids 51 to 54 with the same tag rule as group one. Ids up to 100 can be added
   * here before the group index computed in getDataBinder reaches 2.
   */
  public final ViewDataBinding createBindingGroupTwo(DataBindingComponent bindingComponent, View view, int internalId, Object tag) {
		switch(internalId) {
			// fragment_service_list opens this group only because it is the 51st entry in
			// layoutIds; its name plays no part in the split.
			case  51:{
				if ("layout/fragment_service_list_0".equals(tag)) {
					return new FragmentServiceListBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_service_list is invalid. Received: " + tag);
			}
			case  52:{
				if ("layout/fragment_subject_detail_main_0".equals(tag)) {
					return new FragmentSubjectDetailMainBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_subject_detail_main is invalid. Received: " + tag);
			}
			case  53:{
				if ("layout/fragment_upgrade_app_0".equals(tag)) {
					return new FragmentUpgradeAppBinding(bindingComponent, view);
				}
				throw new IllegalArgumentException("The tag for fragment_upgrade_app is invalid. Received: " + tag);
			}
			case  54:{
				// activity_official_message is the only activity_ layout in this group, and its id
				// of 54, not its name, puts it here.
				if ("layout/activity_official_message_0".equals(tag)) {
					return new ActivityOfficialMessageBinding(bindingComponent, view);
				}
				// A wrong tag fails here as in group one, with the layout name and the received
				// tag in the message.
				throw new IllegalArgumentException("The tag for activity_official_message is invalid. Received: " + tag);
			}
		}
		// Reached for an id routed to this group that has no case, such as a 55 added to layoutIds
		// without a matching case here.
		return null;
	}

  /**
   * A null or empty array returns null before any lookup. For a layout in the table only views[0]
   * is checked for a tag, and a missing tag throws. With a tag present the method still returns
   * null, as it does for unknown layouts, so this overload builds no binding for any layout in the
   * table.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // The same rule as in the single-view overload holds here: 0 means the layout is not in the
    // table.
    int internalId = layoutIds.get(layoutId);
    if(internalId > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
