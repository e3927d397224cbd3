/*
 * Drives the quiz tab after a login, through the exercise quiz and the exam screens. openQuizTab
 * logs in and selects the tab, and tapRow waits for a list row before clicking it. next hands over
 * the activity started from the current one. choose clicks a radio button and idles the main
 * looper, so its listener has run before any assertion. Exercise tests cover hints and new rounds.
 * Exam tests cover paging with kept answers, then score, rank, ranking rows and the wrong-answer
 * review.
 */
package com.zalletix.safetybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalletix.safetybox.test.ComprehensiveTestActivity;
import com.zalletix.safetybox.test.ComprehensiveTestResultActivity;
import com.zalletix.safetybox.test.ComprehensiveTestWrongExamActivity;
import com.zalletix.safetybox.test.ExerciseTestActivity;

import org.junit.Test;

/** The quiz tab: the exercise quiz with hints, and the exam with score, rank, ranking and wrong answers. */
public class QuizTest extends AppTestBase {

	/**
	 * Indexed by option letter, 0 for A up to 3 for D. choose and the tests' answer lists rely on
	 * this order.
	 */
	private static final int[] OPTIONS = {R.id.test_radio_mA, R.id.test_radio_mB, R.id.test_radio_mC, R.id.test_radio_mD};

	/** Logs in as 13800000001 through the login screen and opens the quiz tab of the main screen. */
	private MainActivity openQuizTab() throws Exception {
		MainActivity main = openMain("13800000001").get();
		click(main, R.id.main_bottom_bt_smalltest);
		return main;
	}

	/** Taps row `pos` of a list once the list has loaded it. */
	private static void tapRow(Activity a, int listId, int pos) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		// Waits until the adapter holds more than pos rows, so pos is a valid index; pos 0 needs
		// at least one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > pos);
		// The row view is built fresh and passed with id 0. The list's item click listener then
		// opens the next screen.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static View row(Activity a, int listId, int pos) {
		ListView list = (ListView) a.findViewById(listId);
		return list.getAdapter().getView(pos, null, list);
	}

	/** Picks option letter (0 = A) of the question shown. */
	private static void choose(Activity a, int option) {
		a.findViewById(OPTIONS[option]).performClick();
		// Idling runs the work the click posted, so its effects are visible as soon as choose
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForAlert() throws Exception {
		// The dialog must contain alter_dialog_info, so a loading dialog without that view does
		// not count as the alert.
		waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.alter_dialog_info) != null);
	}

	private ExerciseTestActivity openExercise() throws Exception {
		MainActivity main = openQuizTab();
		tapRow(main, R.id.small_test_exercisetype_list, 0); // 交通安全: answers B, A, C
		ExerciseTestActivity ex = next(main, ExerciseTestActivity.class);
		// The number label reading "1." marks that the first question has been drawn.
		waitFor(() -> "1.".equals(text(ex, R.id.test_number)));
		return ex;
	}

	@Test
	public void exerciseRightMovesOnWrongShowsHintLastOffersNewRound() throws Exception {
		ExerciseTestActivity ex = openExercise();
		assertEquals("交通安全", text(ex, R.id.common_title_name));
		assertEquals("过马路时应该走哪里？", text(ex, R.id.test_question));
		assertEquals("B) 人行横道", text(ex, R.id.test_radio_mB));
		assertEquals(View.INVISIBLE, ex.findViewById(R.id.test_answer).getVisibility());

		// A is wrong for question 1: the hint appears and the number stays at 1.
		choose(ex, 0);
		waitFor(() -> ex.findViewById(R.id.test_answer).getVisibility() == View.VISIBLE);
		assertEquals("答错了，再想一想！", text(ex, R.id.test_answer));
		assertEquals("1.", text(ex, R.id.test_number));

		// B is right: the hint hides at once, and the quiz moves on to question 2.
		choose(ex, 1);
		assertEquals(View.INVISIBLE, ex.findViewById(R.id.test_answer).getVisibility());
		waitFor(() -> "2.".equals(text(ex, R.id.test_number)));
		assertEquals("行人遇到红灯应该怎么做？", text(ex, R.id.test_question));
		assertFalse(((RadioButton) ex.findViewById(R.id.test_radio_mB)).isChecked());
		TextView optionA = (TextView) ex.findViewById(R.id.test_radio_mA);
		// Index 3 of getCompoundDrawables is the bottom drawable. Option A's picture on question 2
		// is gone on question 3, so the options are reset between questions.
		waitFor(() -> optionA.getCompoundDrawables()[3] != null); // 停下等待 has a picture
		choose(ex, 0);
		waitFor(() -> "3.".equals(text(ex, R.id.test_number)));
		assertNull(optionA.getCompoundDrawables()[3]);
		assertNull(shownDialog());
		choose(ex, 2);
		waitForAlert();
		// After the third right answer, the alert offers another round. button1 restarts at
		// question 1 in the same activity, and button2 at the end finishes it.
		assertEquals("恭喜你，本轮题目全部答对！要再来一轮吗？", dialogText(R.id.alter_dialog_info));

		tap(shownDialog().findViewById(R.id.alter_dialog_button1));
		waitFor(() -> "1.".equals(text(ex, R.id.test_number)));
		assertEquals("过马路时应该走哪里？", text(ex, R.id.test_question));
		assertFalse(ex.isFinishing());

		choose(ex, 1);
		waitFor(() -> "2.".equals(text(ex, R.id.test_number)));
		choose(ex, 0);
		waitFor(() -> "3.".equals(text(ex, R.id.test_number)));
		choose(ex, 2);
		waitForAlert();
		tap(shownDialog().findViewById(R.id.alter_dialog_button2));
		assertTrue(ex.isFinishing());
	}

	/** Opens the exam in row `pos` of the quiz tab's paper list. */
	private ComprehensiveTestActivity openExam(int pos) throws Exception {
		MainActivity main = openQuizTab();
		click(main, R.id.small_test_tab_comprehensive);
		tapRow(main, R.id.small_test_comprehensive_list, pos);
		ComprehensiveTestActivity exam = next(main, ComprehensiveTestActivity.class);
		waitFor(() -> "1.".equals(text(exam, R.id.test_number)));
		return exam;
	}

	/** Answers the exam's questions with the given options (-1 = none) and submits. */
	private ComprehensiveTestResultActivity submit(ComprehensiveTestActivity exam, int... options) throws Exception {
		// Picks each option unless it is -1, and presses next after every answer but the last. For
		// example, (1, 0, 0) picks B, next, A, next, A, then submits. With no options it submits
		// straight away.
		for (int i = 0; i < options.length; i++) {
			if (options[i] >= 0) {
				choose(exam, options[i]);
			}
			if (i < options.length - 1) {
				click(exam, R.id.test_comprehensive_next_bt);
			}
		}
		click(exam, R.id.test_comprehensive_sub_bt);
		// Submitting finishes the exam. The result activity comes from its started intent, and a
		// set ranking adapter marks it as loaded.
		waitFor(() -> exam.isFinishing());
		ComprehensiveTestResultActivity result = next(exam, ComprehensiveTestResultActivity.class);
		ListView ranks = (ListView) result.findViewById(R.id.test_comprehensive_result_rank_listview);
		waitFor(() -> ranks.getAdapter() != null);
		return result;
	}

	@Test
	public void examSubmitShowsScoreRankRankingAndTheWrongAnswer() throws Exception {
		ComprehensiveTestActivity exam = openExam(0); // 安全知识综合测试（一）: B, A, C
		assertEquals("安全知识综合测试（一）", text(exam, R.id.common_title_name));
		// Against the key B, A, C, the answers B, A, A give 2 right and 1 wrong, so the score is
		// 200 / 3 = 66.67, shown as 67 and ranked second of 3.
		ComprehensiveTestResultActivity result = submit(exam, 1, 0, 0);

		assertEquals("答对：2", text(result, R.id.test_comprehensive_result_rightcount));
		assertEquals("答错：1", text(result, R.id.test_comprehensive_result_wrongcount));
		assertEquals("成绩：67", text(result, R.id.test_comprehensive_result_score_text));
		assertEquals("排名：2", text(result, R.id.test_comprehensive_result_rank));
		int list = R.id.test_comprehensive_result_rank_listview;
		ListAdapter ranks = ((ListView) result.findViewById(list)).getAdapter();
		assertEquals(3, ranks.getCount());
		assertEquals("乐乐", text(row(result, list, 0), R.id.test_comprehensive_rank_username));
		assertEquals("小明", text(row(result, list, 1), R.id.test_comprehensive_rank_username));
		assertEquals("67分", text(row(result, list, 1), R.id.test_comprehensive_rank_score));
		assertEquals("小红", text(row(result, list, 2), R.id.test_comprehensive_rank_username));
		// The review button is visible because one answer was wrong.
		assertEquals(View.VISIBLE, result.findViewById(R.id.test_comprehensive_result_look_bt).getVisibility());

		click(result, R.id.test_comprehensive_result_look_bt);
		ComprehensiveTestWrongExamActivity wrong = next(result, ComprehensiveTestWrongExamActivity.class);
		int wl = R.id.test_comprehensive_wrongexam_content;
		ListView wrongList = (ListView) wrong.findViewById(wl);
		waitFor(() -> wrongList.getAdapter() != null);
		// Only the wrong question is listed, with its options, the right answer C and an
		// explanation.
		assertEquals(1, wrongList.getAdapter().getCount());
		View w = row(wrong, wl, 0);
		assertEquals("夏天游泳应该去哪里？", text(w, R.id.test_comprehensive_wrongexam_listview_question));
		assertEquals("C)有救生员的游泳馆", text(w, R.id.test_comprehensive_wrongexam_listview_choose3));
		assertEquals("正确答案：C", text(w, R.id.test_comprehensive_wrongexam_listview_anwser));
		assertEquals("要去有救生员的正规游泳场所。", text(w, R.id.test_comprehensive_wrongexam_listview_explain));
	}

	@Test
	public void examPagingKeepsAnswersAndUnansweredCountsWrong() throws Exception {
		ComprehensiveTestActivity exam = openExam(0); // 安全知识综合测试（一）: B, A, C
		View before = exam.findViewById(R.id.test_comprehensive_befor_bt);
		View next = exam.findViewById(R.id.test_comprehensive_next_bt);
		View sub = exam.findViewById(R.id.test_comprehensive_sub_bt);
		// On the first question, previous is disabled and submit is GONE. On the last question,
		// next is GONE and submit is VISIBLE.
		assertFalse(before.isEnabled());
		assertEquals(View.GONE, sub.getVisibility());
		choose(exam, 0); // A: wrong, changed below
		click(exam, R.id.test_comprehensive_next_bt);
		assertTrue(before.isEnabled());
		assertEquals("2.", text(exam, R.id.test_number));
		click(exam, R.id.test_comprehensive_next_bt); // the second one stays unanswered
		assertEquals(View.GONE, next.getVisibility());
		assertEquals(View.VISIBLE, sub.getVisibility());
		choose(exam, 2);

		click(exam, R.id.test_comprehensive_befor_bt);
		assertEquals(View.VISIBLE, next.getVisibility());
		// Question 2 was left unanswered, so coming back to it shows no checked radio (-1); the C
		// picked on question 3 does not carry over.
		assertEquals(-1, ((RadioGroup) exam.findViewById(R.id.test_radio_radioGroup)).getCheckedRadioButtonId());
		click(exam, R.id.test_comprehensive_befor_bt);
		assertFalse(before.isEnabled());
		// Question 1 still holds A. It is changed to B, and moving forward twice shows question 3
		// still holding C.
		assertTrue(((RadioButton) exam.findViewById(R.id.test_radio_mA)).isChecked());
		choose(exam, 1);
		click(exam, R.id.test_comprehensive_next_bt);
		click(exam, R.id.test_comprehensive_next_bt);
		assertTrue(((RadioButton) exam.findViewById(R.id.test_radio_mC)).isChecked());

		// The final answers B, none, C give 2 right, and the unanswered question counts as wrong,
		// so the score is again 67.
		ComprehensiveTestResultActivity result = submit(exam);
		assertEquals("答对：2", text(result, R.id.test_comprehensive_result_rightcount));
		assertEquals("答错：1", text(result, R.id.test_comprehensive_result_wrongcount));
		assertEquals("成绩：67", text(result, R.id.test_comprehensive_result_score_text));
	}

	@Test
	public void allRightSubmissionHidesWrongAnswersAndTopsTheRanking() throws Exception {
		ComprehensiveTestActivity exam = openExam(1); // 安全知识综合测试（二）: B, C, A; 乐乐 has 67
		// The answers B, C, A match the key, so the score is 100, the rank is 1, the review button
		// is INVISIBLE, and the ranking has 2 rows.
		ComprehensiveTestResultActivity result = submit(exam, 1, 2, 0);

		assertEquals("答错：0", text(result, R.id.test_comprehensive_result_wrongcount));
		assertEquals(View.INVISIBLE, result.findViewById(R.id.test_comprehensive_result_look_bt).getVisibility());
		assertEquals("成绩：100", text(result, R.id.test_comprehensive_result_score_text));
		assertEquals("排名：1", text(result, R.id.test_comprehensive_result_rank));
		int list = R.id.test_comprehensive_result_rank_listview;
		assertEquals(2, ((ListView) result.findViewById(list)).getAdapter().getCount());
		View first = row(result, list, 0);
		assertEquals("小明", text(first, R.id.test_comprehensive_rank_username));
		assertEquals("100分", text(first, R.id.test_comprehensive_rank_score));
		// First place shows the first-place image and hides the rank text.
		assertEquals(R.drawable.test_result_ranking_first,
				shadowOf(((ImageView) first.findViewById(R.id.test_comprehensive_rank_image)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, first.findViewById(R.id.test_comprehensive_rank_text).getVisibility());
		assertEquals("乐乐", text(row(result, list, 1), R.id.test_comprehensive_rank_username));
	}
}
