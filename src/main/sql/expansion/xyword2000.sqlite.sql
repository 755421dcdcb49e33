-- Vocabulary course database (expansion file xyword2000.sqlite; the host sets
-- MyEngine.m_sWordDBPath to that name). Sample course: two main groups, three lessons, 21 words.
-- Rules the code relies on: subgroup IDs from 101 with "part;;part" titles; every main group has a
-- subgroup; WordWithPOS<n>.NUMBER runs 0..count-1; WordDataOrder.NUMBER runs 1..count in word
-- order; ET/ET2 = -1 (plain voice and picture IDs); no NULL text. Voice and picture blobs are
-- small placeholders.
BEGIN;
CREATE TABLE MainGroup (ID INTEGER, TITLE TEXT NOT NULL DEFAULT '');
INSERT INTO MainGroup VALUES (1, 'Everyday words');
INSERT INTO MainGroup VALUES (2, 'Actions and qualities');

CREATE TABLE SubGroup (ID INTEGER, TITLE TEXT NOT NULL DEFAULT '', MAINGROUP INTEGER, PRO_VERSION INTEGER DEFAULT 0, DETAIL TEXT NOT NULL DEFAULT '');
INSERT INTO SubGroup VALUES (101, 'Lesson 1;;Food and drink', 1, 0, 'Words for things we eat and drink.');
INSERT INTO SubGroup VALUES (102, 'Lesson 2;;At home', 1, 0, 'Words for the rooms and things in a home.');
INSERT INTO SubGroup VALUES (103, 'Lesson 3;;Doing and describing', 2, 1, 'Common verbs, adjectives and adverbs.');

CREATE TABLE WordData (WORD_NUMBER INTEGER, WORD TEXT NOT NULL, TRANSLATION TEXT NOT NULL DEFAULT '', KK_PHONET TEXT NOT NULL DEFAULT '', DJ_PHONET TEXT NOT NULL DEFAULT '', PICTURE TEXT NOT NULL DEFAULT '', WORD_SOUND TEXT NOT NULL DEFAULT '', TENSE TEXT NOT NULL DEFAULT '', PLURAL TEXT NOT NULL DEFAULT '', PHRASE TEXT NOT NULL DEFAULT '', IDIOM TEXT NOT NULL DEFAULT '', PROVERB TEXT NOT NULL DEFAULT '', DERIVATIVE TEXT NOT NULL DEFAULT '', SYNONYM TEXT NOT NULL DEFAULT '', ANTONYM TEXT NOT NULL DEFAULT '', COMPARISON TEXT NOT NULL DEFAULT '', GRADE INTEGER DEFAULT 1, OTHERS TEXT NOT NULL DEFAULT '', POSList TEXT NOT NULL DEFAULT '', BRIEF_TRANSLATION TEXT NOT NULL DEFAULT '', ET INTEGER DEFAULT -1, PRO_VERSION INTEGER DEFAULT 0, ET2 INTEGER DEFAULT -1, TABLE_DATA TEXT NOT NULL DEFAULT '', LEVEL INTEGER DEFAULT 0, SUBGROUP INTEGER, GRAMMAR TEXT NOT NULL DEFAULT '', SYLLABLE TEXT NOT NULL DEFAULT '', ENGLISH_TRANSLATION TEXT NOT NULL DEFAULT '', TRANSLATION_SOUND TEXT NOT NULL DEFAULT '', COMBINED_WORD_SOUND TEXT NOT NULL DEFAULT '');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, PICTURE, PLURAL, COMBINED_WORD_SOUND) VALUES (1, 'apple', 'n.^^a round fruit with red or green skin^^I eat an ((apple)) every day.##I have one apple each day.##w001-1', 'ˈæpəl', 'ˈæpəl', 'w001', '1', 'n. apple, a round fruit', 0, 101, 'p001', 'apples', 'w001-e');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, COMBINED_WORD_SOUND) VALUES (2, 'bread', 'n.^^a food baked from flour, water and yeast^^She buys fresh ((bread)) in the morning.##She gets new bread early in the day.##w002-1', 'brɛd', 'brɛd', 'w002', '1', 'n. bread', 0, 101, 'w002-e');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, PHRASE) VALUES (3, 'water', 'n.^^the clear liquid that falls as rain^^Please drink some ((water)).##Have a little water, please.##w003-1||v.^^to give water to plants^^He ((waters)) the garden.##He gives the garden water.', 'ˈwɔtɚ', 'ˈwɔtɚ', 'w003', '1;3', 'n. water; v. to give water to', 0, 101, '0^^in hot water^^in trouble^^^^');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP) VALUES (4, 'milk', 'n.^^the white drink that cows give^^The cat likes ((milk)).##Milk is what the cat enjoys.', 'mɪlk', 'mɪlk', 'w004', '1', 'n. milk', 0, 101);
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP) VALUES (5, 'rice', 'n.^^small white grains that are cooked and eaten^^We have ((rice)) for dinner.##Rice is our evening meal.', 'raɪs', 'raɪs', 'w005', '1', 'n. rice', 0, 101);
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, PLURAL) VALUES (6, 'egg', 'n.^^the round thing a hen lays^^He eats two ((eggs)) for breakfast.##His morning meal is two eggs.', 'ɛg', 'ɛg', 'w006', '1', 'n. egg', 0, 101, 'eggs');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, DERIVATIVE, TENSE) VALUES (7, 'cook', 'v.^^to make food ready to eat by heating it^^My father ((cooks)) on Sundays.##On Sundays my father makes the meals.||n.^^a person who cooks^^She is a good ((cook)).##She cooks well.', 'kʊk', 'kʊk', 'w007', '3;1', 'v. to cook; n. a cook', 0, 101, 'cooker^^a machine for cooking food||cooking^^the making of food', 'past: cooked||past participle: cooked');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, PLURAL) VALUES (8, 'house', 'n.^^a building where people live^^Their ((house)) is near the park.##They live close to the park.', 'haʊs', 'haʊs', 'w008', '1', 'n. house', 0, 102, 'houses');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP) VALUES (9, 'door', 'n.^^what you open to go into a room^^Close the ((door)), please.##Please shut the door.', 'dɔr', 'dɔr', 'w009', '1', 'n. door', 0, 102);
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP) VALUES (10, 'window', 'n.^^an opening in a wall that lets in light^^Open the ((window)).##Let some air in.', 'ˈwɪndo', 'ˈwɪndo', 'w010', '1', 'n. window', 0, 102);
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, TABLE_DATA) VALUES (11, 'table', 'n.^^a piece of furniture with a flat top and legs^^Put the cups on the ((table)).##Set the cups down on the table.', 'ˈtebḷ', 'ˈtebḷ', 'w011', '1', 'n. table', 0, 102, 'table');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP) VALUES (12, 'chair', 'n.^^a seat for one person^^Sit on this ((chair)).##Take this seat.', 'tʃɛr', 'tʃɛr', 'w012', '1', 'n. chair', 0, 102);
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP) VALUES (13, 'bed', 'n.^^a piece of furniture to sleep on^^I go to ((bed)) at ten.##I sleep at ten o''clock.', 'bɛd', 'bɛd', 'w013', '1', 'n. bed', 0, 102);
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, ANTONYM, SYNONYM) VALUES (14, 'clean', 'v.^^to take the dirt away from something^^We ((clean)) the kitchen every day.##We wash the kitchen daily.||adj.^^not dirty^^The room is ((clean)) now.##The room has no dirt now.', 'klin', 'klin', 'w014', '3;99', 'v. to make clean; adj. not dirty', 0, 102, 'dirty', 'wash||tidy');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, PHRASE, TENSE) VALUES (15, 'run', 'v.^^to move fast on your feet^^The children ((run)) to school.##The children hurry to school on foot.', 'rʌn', 'rʌn', 'w015', '3', 'v. to run', 1, 103, '1^^run out of^^to have no more of something^^^^We have run out of milk.##There is no milk left.', 'past: ran||past participle: run');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, IDIOM, TENSE) VALUES (16, 'eat', 'v.^^to put food in your mouth and swallow it^^We ((eat)) lunch at noon.##We have lunch at twelve.', 'it', 'it', 'w016', '3', 'v. to eat', 1, 103, '0^^eat your words^^to admit that you were wrong^^^^', 'past: ate||past participle: eaten');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, TENSE) VALUES (17, 'drink', 'v.^^to take liquid into your mouth and swallow it^^((Drink)) your tea.##Have your tea.||n.^^something to drink^^Can I have a ((drink))?##May I have something to drink?', 'drɪŋk', 'drɪŋk', 'w017', '3;1', 'v. to drink; n. a drink', 1, 103, 'past: drank||past participle: drunk');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, ANTONYM, COMPARISON, DERIVATIVE, SYNONYM) VALUES (18, 'happy', 'adj.^^feeling or showing pleasure^^She looks ((happy)) today.##She seems glad today.', 'ˈhæpɪ', 'ˈhæpɪ', 'w018', '99', 'adj. glad', 1, 103, 'sad||unhappy', 'happy', 'happiness^^the state of being happy', 'glad');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, ANTONYM, COMPARISON) VALUES (19, 'big', 'adj.^^large in size^^That is a ((big)) dog.##That dog is large.', 'bɪg', 'bɪg', 'w019', '99', 'adj. large', 1, 103, 'small', 'big');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, ANTONYM, COMPARISON) VALUES (20, 'small', 'adj.^^little in size^^I live in a ((small)) town.##My town is little.', 'smɔl', 'smɔl', 'w020', '99', 'adj. little', 1, 103, 'big', 'small');
INSERT INTO WordData (WORD_NUMBER, WORD, TRANSLATION, KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, BRIEF_TRANSLATION, PRO_VERSION, SUBGROUP, PROVERB) VALUES (21, 'quickly', 'adv.^^at a fast speed^^He finished his work ((quickly)).##He did his work fast.', 'ˈkwɪklɪ', 'ˈkwɪklɪ', 'w021', '99', 'adv. fast', 1, 103, 'Haste makes waste.^^Doing things too fast leads to mistakes.');

CREATE TABLE WordDataOrder (NUMBER INTEGER, WORD TEXT NOT NULL, WORD_NUMBER INTEGER);
INSERT INTO WordDataOrder VALUES (1, 'apple', 1);
INSERT INTO WordDataOrder VALUES (2, 'bed', 13);
INSERT INTO WordDataOrder VALUES (3, 'big', 19);
INSERT INTO WordDataOrder VALUES (4, 'bread', 2);
INSERT INTO WordDataOrder VALUES (5, 'chair', 12);
INSERT INTO WordDataOrder VALUES (6, 'clean', 14);
INSERT INTO WordDataOrder VALUES (7, 'cook', 7);
INSERT INTO WordDataOrder VALUES (8, 'door', 9);
INSERT INTO WordDataOrder VALUES (9, 'drink', 17);
INSERT INTO WordDataOrder VALUES (10, 'eat', 16);
INSERT INTO WordDataOrder VALUES (11, 'egg', 6);
INSERT INTO WordDataOrder VALUES (12, 'happy', 18);
INSERT INTO WordDataOrder VALUES (13, 'house', 8);
INSERT INTO WordDataOrder VALUES (14, 'milk', 4);
INSERT INTO WordDataOrder VALUES (15, 'quickly', 21);
INSERT INTO WordDataOrder VALUES (16, 'rice', 5);
INSERT INTO WordDataOrder VALUES (17, 'run', 15);
INSERT INTO WordDataOrder VALUES (18, 'small', 20);
INSERT INTO WordDataOrder VALUES (19, 'table', 11);
INSERT INTO WordDataOrder VALUES (20, 'water', 3);
INSERT INTO WordDataOrder VALUES (21, 'window', 10);
CREATE TABLE CombinedWordDataOrder (NUMBER INTEGER, WORD TEXT NOT NULL, WORD_NUMBER INTEGER, COURSE_LEVEL INTEGER, BRIEF_TRANSLATION TEXT NOT NULL DEFAULT '');
INSERT INTO CombinedWordDataOrder VALUES (1, 'apple', 1, 1, 'n. apple, a round fruit');
INSERT INTO CombinedWordDataOrder VALUES (2, 'bed', 13, 1, 'n. bed');
INSERT INTO CombinedWordDataOrder VALUES (3, 'big', 19, 1, 'adj. large');
INSERT INTO CombinedWordDataOrder VALUES (4, 'bread', 2, 1, 'n. bread');
INSERT INTO CombinedWordDataOrder VALUES (5, 'chair', 12, 1, 'n. chair');
INSERT INTO CombinedWordDataOrder VALUES (6, 'clean', 14, 1, 'v. to make clean; adj. not dirty');
INSERT INTO CombinedWordDataOrder VALUES (7, 'cook', 7, 1, 'v. to cook; n. a cook');
INSERT INTO CombinedWordDataOrder VALUES (8, 'door', 9, 1, 'n. door');
INSERT INTO CombinedWordDataOrder VALUES (9, 'drink', 17, 1, 'v. to drink; n. a drink');
INSERT INTO CombinedWordDataOrder VALUES (10, 'eat', 16, 1, 'v. to eat');
INSERT INTO CombinedWordDataOrder VALUES (11, 'egg', 6, 1, 'n. egg');
INSERT INTO CombinedWordDataOrder VALUES (12, 'happy', 18, 1, 'adj. glad');
INSERT INTO CombinedWordDataOrder VALUES (13, 'house', 8, 1, 'n. house');
INSERT INTO CombinedWordDataOrder VALUES (14, 'milk', 4, 1, 'n. milk');
INSERT INTO CombinedWordDataOrder VALUES (15, 'quickly', 21, 1, 'adv. fast');
INSERT INTO CombinedWordDataOrder VALUES (16, 'rice', 5, 1, 'n. rice');
INSERT INTO CombinedWordDataOrder VALUES (17, 'run', 15, 1, 'v. to run');
INSERT INTO CombinedWordDataOrder VALUES (18, 'small', 20, 1, 'adj. little');
INSERT INTO CombinedWordDataOrder VALUES (19, 'table', 11, 1, 'n. table');
INSERT INTO CombinedWordDataOrder VALUES (20, 'water', 3, 1, 'n. water; v. to give water to');
INSERT INTO CombinedWordDataOrder VALUES (21, 'window', 10, 1, 'n. window');

CREATE TABLE WordWithPOS1 (NUMBER INTEGER, WORD_NUMBER INTEGER);
INSERT INTO WordWithPOS1 VALUES (0, 1), (1, 2), (2, 3), (3, 4), (4, 5), (5, 6), (6, 7), (7, 8), (8, 9), (9, 10), (10, 11), (11, 12), (12, 13), (13, 17);
CREATE TABLE WordWithPOS3 (NUMBER INTEGER, WORD_NUMBER INTEGER);
INSERT INTO WordWithPOS3 VALUES (0, 3), (1, 7), (2, 14), (3, 15), (4, 16), (5, 17);
CREATE TABLE WordWithPOS99 (NUMBER INTEGER, WORD_NUMBER INTEGER);
INSERT INTO WordWithPOS99 VALUES (0, 14), (1, 18), (2, 19), (3, 20), (4, 21);

CREATE TABLE Tense (TYPE INTEGER, ROOT TEXT NOT NULL, PAST TEXT NOT NULL, PP TEXT NOT NULL, TRANSLATION TEXT NOT NULL DEFAULT '');
INSERT INTO Tense VALUES (1, 'cook', 'cooked', 'cooked', 'to make food ready to eat');
INSERT INTO Tense VALUES (2, 'run', 'ran', 'run', 'to move fast on your feet');
INSERT INTO Tense VALUES (3, 'drink', 'drank', 'drunk', 'to swallow a liquid');
INSERT INTO Tense VALUES (3, 'eat', 'ate', 'eaten', 'to swallow food');

CREATE TABLE Phrase (LEAD_CHAR TEXT NOT NULL, PHRASE TEXT NOT NULL, TRANSLATION TEXT NOT NULL DEFAULT '');
INSERT INTO Phrase VALUES ('e', 'eat your words', 'to admit that you were wrong');
INSERT INTO Phrase VALUES ('i', 'in hot water', 'in trouble');
INSERT INTO Phrase VALUES ('r', 'run out of', 'to have no more of something');

CREATE TABLE TableData (WORD TEXT NOT NULL, TABLE_DATA TEXT NOT NULL);
INSERT INTO TableData VALUES ('table', '<tr><td>dining table</td><td>a table for meals</td></tr><tr><td>coffee table</td><td>a low table in a living room</td></tr>');

CREATE TABLE Comparison (WORD TEXT NOT NULL, COMPARISON TEXT NOT NULL);
INSERT INTO Comparison VALUES ('happy', 'happy;;happier;;happiest');
INSERT INTO Comparison VALUES ('big', 'big;;bigger;;biggest');
INSERT INTO Comparison VALUES ('small', 'small;;smaller;;smallest');

CREATE TABLE Practices (PRACTICE_NUMBER INTEGER, QUESTION TEXT NOT NULL, OPTIONS TEXT NOT NULL, ANSWER INTEGER, SUBGROUP INTEGER, ANSWER_WORD_NUMBER INTEGER);
INSERT INTO Practices VALUES (1, 'I drink a glass of ____ every morning.', 'water||bread||rice||egg', 1, 101, 3);
INSERT INTO Practices VALUES (2, 'She bakes ____ in the oven.', 'milk||bread||water||apple', 2, 101, 2);
INSERT INTO Practices VALUES (3, 'Please close the ____; it is cold.', 'bed||chair||window||table', 3, 102, 10);
INSERT INTO Practices VALUES (4, 'He was late, so he ____ to the bus.', 'ate||drank||cooked||ran', 4, 103, 15);

CREATE TABLE PICTURES (VID TEXT, VDATA BLOB);
INSERT INTO PICTURES VALUES ('p001', X'89504e470d0a1a0a0000000d49484452000000300000003008060000005702f9870000009f4944415478daeddab91180400c43519a22a0ff5aa8c334c0b1b36340d2fc40317ad9627bd9b775694c0da6ed9b5f967e05f357e9368c52f9298452f129886af9618472f921847af9478443f95b844bf94b8453f953441ca04c720a28b30090029469004800ca39000000000000803d80b7108006007f64001a00f6631526732a00fbe16ec4783d62c111b1628a58f245ac592316dd31a70611c71e32e736077e17f1033076c2790000000049454e44ae426082');
CREATE TABLE WordVoice (VID TEXT, VDATA BLOB);
INSERT INTO WordVoice VALUES ('w001', X'494433030000000000004c414d45'), ('w002', X'494433030000000000004c414d45'), ('w003', X'494433030000000000004c414d45'), ('w004', X'494433030000000000004c414d45'), ('w005', X'494433030000000000004c414d45'), ('w006', X'494433030000000000004c414d45'), ('w007', X'494433030000000000004c414d45'), ('w008', X'494433030000000000004c414d45'), ('w009', X'494433030000000000004c414d45'), ('w010', X'494433030000000000004c414d45'), ('w011', X'494433030000000000004c414d45'), ('w012', X'494433030000000000004c414d45'), ('w013', X'494433030000000000004c414d45'), ('w014', X'494433030000000000004c414d45'), ('w015', X'494433030000000000004c414d45'), ('w016', X'494433030000000000004c414d45'), ('w017', X'494433030000000000004c414d45'), ('w018', X'494433030000000000004c414d45'), ('w019', X'494433030000000000004c414d45'), ('w020', X'494433030000000000004c414d45'), ('w021', X'494433030000000000004c414d45');
CREATE TABLE ExampleVoice (VID TEXT, VDATA BLOB);
INSERT INTO ExampleVoice VALUES ('w001-1', X'494433030000000000004c414d45'), ('w002-1', X'494433030000000000004c414d45'), ('w003-1', X'494433030000000000004c414d45');
CREATE TABLE OTHER_VOICEDATA (VID TEXT, VDATA BLOB);
INSERT INTO OTHER_VOICEDATA VALUES ('w001-1', X'494433030000000000004c414d45'), ('w002-1', X'494433030000000000004c414d45'), ('w003-1', X'494433030000000000004c414d45'), ('w001-e', X'494433030000000000004c414d45'), ('w002-e', X'494433030000000000004c414d45');
CREATE TABLE CounterpartWordVoice (VID TEXT, VDATA BLOB);
INSERT INTO CounterpartWordVoice VALUES ('w001', X'494433030000000000004c414d45'), ('w002', X'494433030000000000004c414d45'), ('w003', X'494433030000000000004c414d45');
COMMIT;
