-- Course database of the phonics course (expansion file Utilities.m_sWordDBPath): three vowel and three
-- consonant lessons (07 and 24 are the first the free version locks), one exercise lesson per course,
-- search entries and placeholder audio.
-- Localised text is "default^^simplified Chinese^^Japanese"; a sentence is
-- "tch^^sch^^jpn^^English@@audioID"; a word is "word##pos^^pos^^pos##trans^^trans^^trans##phonet";
-- lists are joined by "||"; "((...))" marks the letters that make the sound. ET -1: IDs not encoded.
BEGIN;
CREATE TABLE VowelCourse (ID TEXT, TITLE TEXT, TYPE INTEGER, SUBSOUNDTYPE INTEGER, ORDER_INDEX INTEGER);
INSERT INTO VowelCourse VALUES
 ('01', '/æ/ as in cat', 1, 1, 1),
 ('02', '/eɪ/ as in cake', 1, 2, 2),
 ('101', 'Exercise: /æ/ and /eɪ/', 2, 0, 3),
 ('07', '/ɪ/ as in sit', 1, 1, 4);

CREATE TABLE ConsonantCourse (ID TEXT, TITLE TEXT, TYPE INTEGER, SUBSOUNDTYPE INTEGER, ORDER_INDEX INTEGER);
INSERT INTO ConsonantCourse VALUES
 ('18', '/p/ as in pen', 1, 1, 1),
 ('19', '/b/ as in bed', 1, 1, 2),
 ('105', 'Exercise: /p/ and /b/', 2, 0, 3),
 ('24', '/t/ as in ten', 1, 1, 4);

CREATE TABLE Phonets (ID TEXT, PHONET TEXT, SOUND_TYPE INTEGER, SUB_SOUND_TYPE INTEGER);
INSERT INTO Phonets VALUES ('01', 'æ', 1, 1), ('02', 'eɪ', 1, 2), ('18', 'p', 2, 1), ('19', 'b', 2, 1), ('07', 'ɪ', 1, 1), ('24', 't', 2, 1);

CREATE TABLE PhonetExplain (ID TEXT, PRONOUNCE_METHOD TEXT, TONGUE TEXT, MOUTH TEXT, LIPS TEXT, CORD TEXT,
 PORTION TEXT, WAY TEXT, MEMORIZE_METHOD TEXT, PREFIX TEXT, MIDDLE TEXT, SUFFIX TEXT, LOCATION_EXPLAIN TEXT,
 SUBTYPE INTEGER, MOUTH_PICTURE TEXT, LIP_PICTURE TEXT, WORD_AUDIOS TEXT, WORD_PICTURES TEXT, ET INTEGER);
INSERT INTO PhonetExplain VALUES
 ('01', 'Open the mouth wide and say a short ((a)).^^Open the mouth wide and say a short ((a)).^^Open the mouth wide and say a short ((a)).',
  'Low and at the front^^Low and at the front^^Low and at the front', 'Wide open^^Wide open^^Wide open', 'Spread^^Spread^^Spread',
  'Vibrating^^Vibrating^^Vibrating', '', '', 'Think of a ((c))at.||Keep it short.^^Think of a ((c))at.||Keep it short.^^Think of a ((c))at.||Keep it short.',
  'apple##n.^^n.^^n.##a round fruit^^a round fruit^^a round fruit##/((æ))pl/',
  'cat##n.^^n.^^n.##a small pet^^a small pet^^a small pet##/k((æ))t/', '',
  'Spelled ((a)) in a closed syllable.^^Spelled ((a)) in a closed syllable.^^Spelled ((a)) in a closed syllable.',
  1, 'mouth01', 'lip01', '10001||10002', 'img10001||img10002', -1),
 ('02', 'Start at /e/ and glide to /ɪ/.^^Start at /e/ and glide to /ɪ/.^^Start at /e/ and glide to /ɪ/.',
  'Middle, then high^^Middle, then high^^Middle, then high', 'Half open^^Half open^^Half open', '', 'Vibrating^^Vibrating^^Vibrating', '', '', '',
  '', 'cake##n.^^n.^^n.##a sweet food^^a sweet food^^a sweet food##/k((eɪ))k/', 'day##n.^^n.^^n.##24 hours^^24 hours^^24 hours##/d((eɪ))/', '',
  2, '', '', '10005||10006', '', -1),
 ('18', 'Close the lips, then let the air burst out.^^Close the lips, then let the air burst out.^^Close the lips, then let the air burst out.',
  '', '', 'Closed, then open^^Closed, then open^^Closed, then open', 'Silent^^Silent^^Silent', 'Lips^^Lips^^Lips', 'Plosive^^Plosive^^Plosive', '',
  'pen##n.^^n.^^n.##a tool to write^^a tool to write^^a tool to write##/((p))en/', '', 'cup##n.^^n.^^n.##a small bowl^^a small bowl^^a small bowl##/kʌ((p))/', '',
  1, '', '', '10007||10008', '', -1),
 ('19', 'Close the lips and voice the burst.^^Close the lips and voice the burst.^^Close the lips and voice the burst.',
  '', '', 'Closed, then open^^Closed, then open^^Closed, then open', 'Vibrating^^Vibrating^^Vibrating', 'Lips^^Lips^^Lips', 'Plosive^^Plosive^^Plosive', '',
  'bed##n.^^n.^^n.##a place to sleep^^a place to sleep^^a place to sleep##/((b))ed/', '', 'tub##n.^^n.^^n.##a bath^^a bath^^a bath##/tʌ((b))/', '',
  1, '', '', '10009||10010', '', -1);

CREATE TABLE Spelling_Words (ID TEXT, LETTER TEXT, WORDS TEXT, ET INTEGER, REMARK TEXT, WORD_AUDIOS TEXT, WORD_PICTURES TEXT, ORDER_INDEX INTEGER);
INSERT INTO Spelling_Words VALUES
 ('01', '((a))', 'cat##n.^^n.^^n.##a small pet^^a small pet^^a small pet##/k((æ))t/||map##n.^^n.^^n.##a drawing of a place^^a drawing of a place^^a drawing of a place##/m((æ))p/', -1, '', '10002||10003', 'img10002', 1),
 ('02', '((a))_e', 'cake##n.^^n.^^n.##a sweet food^^a sweet food^^a sweet food##/k((eɪ))k/', -1, '', '10005', '', 1),
 ('02', '((ay))', 'day##n.^^n.^^n.##24 hours^^24 hours^^24 hours##/d((eɪ))/', -1, '', '10006', '', 2),
 ('18', '((p))', 'pen##n.^^n.^^n.##a tool to write^^a tool to write^^a tool to write##/((p))en/||cup##n.^^n.^^n.##a small bowl^^a small bowl^^a small bowl##/kʌ((p))/', -1, '', '10007||10008', '', 1),
 ('19', '((b))', 'bed##n.^^n.^^n.##a place to sleep^^a place to sleep^^a place to sleep##/((b))ed/||tub##n.^^n.^^n.##a bath^^a bath^^a bath##/tʌ((b))/', -1, '', '10009||10010', '', 1);

CREATE TABLE Special_Words (ID TEXT, LETTER TEXT, WORDS TEXT, ET INTEGER, REMARK TEXT, WORD_AUDIOS TEXT, WORD_PICTURES TEXT, ORDER_INDEX INTEGER);
INSERT INTO Special_Words VALUES
 ('01', '((ai))', 'plaid##n.^^n.^^n.##a cloth pattern^^a cloth pattern^^a cloth pattern##/pl((æ))d/', -1, 'A rare spelling of /æ/.^^A rare spelling of /æ/.^^A rare spelling of /æ/.', '10004', '', 1),
 ('18', '((pp))', 'happy##adj.^^adj.^^adj.##glad^^glad^^glad##/hæ((p))i/', -1, '', '10008', '', 1);

CREATE TABLE Phrases (ID TEXT, SENTENCE TEXT, SENT_INDEX INTEGER);
INSERT INTO Phrases VALUES
 ('01', 'a black cat^^a black cat^^a black cat^^a bl((a))ck c((a))t@@10011', 1),
 ('02', 'a rainy day^^a rainy day^^a rainy day^^a r((ai))ny d((ay))@@10012', 1),
 ('18', 'a pink pen^^a pink pen^^a pink pen^^a ((p))ink ((p))en@@10013', 1),
 ('19', 'a big bed^^a big bed^^a big bed^^a ((b))ig ((b))ed@@10014', 1);

CREATE TABLE Sentences (ID TEXT, SENTENCE TEXT, SENT_INDEX INTEGER);
INSERT INTO Sentences VALUES
 ('01', 'The cat sat on a mat.^^The cat sat on a mat.^^The cat sat on a mat.^^The c((a))t s((a))t on a m((a))t.@@10015', 1),
 ('01', 'Pat has a hat.^^Pat has a hat.^^Pat has a hat.^^P((a))t h((a))s a h((a))t.@@10016', 2),
 ('02', 'Bake a cake today.^^Bake a cake today.^^Bake a cake today.^^B((a))ke a c((a))ke tod((ay)).@@10017', 1),
 ('18', 'Put the pen in the cup.^^Put the pen in the cup.^^Put the pen in the cup.^^((P))ut the ((p))en in the cu((p)).@@10018', 1),
 ('19', 'Bob is in bed.^^Bob is in bed.^^Bob is in bed.^^((B))o((b)) is in ((b))ed.@@10019', 1);

CREATE TABLE Rhymes (ID TEXT, SENTENCE TEXT, SENT_INDEX INTEGER);
INSERT INTO Rhymes VALUES
 ('01', 'A fat cat sat on a mat.^^A fat cat sat on a mat.^^A fat cat sat on a mat.^^A f((a))t c((a))t s((a))t on a m((a))t.@@10020', 1),
 ('02', 'Rain, rain, go away.^^Rain, rain, go away.^^Rain, rain, go away.^^R((ai))n, r((ai))n, go aw((ay)).@@10021', 1),
 ('18', 'Peter Piper picked a peck of peppers.^^Peter Piper picked a peck of peppers.^^Peter Piper picked a peck of peppers.^^((P))eter ((P))iper ((p))icked a ((p))eck of ((p))e((pp))ers.@@10022', 1),
 ('19', 'Betty bought a bit of butter.^^Betty bought a bit of butter.^^Betty bought a bit of butter.^^((B))etty ((b))ought a ((b))it of ((b))utter.@@10023', 1);

-- Exercise lessons: subgroup = lesson ID * 100 + group (1..4 = A..D; 4 is the picture quiz).
-- Options are "||" lists, a picture-quiz option may carry "@@audioID"; ANSWER is 1-based.
CREATE TABLE PRACTICES (PRACTICE_NUMBER INTEGER, SUBGROUP INTEGER, QUESTION TEXT, OPTIONS TEXT, ANSWER INTEGER, ID INTEGER, AUDIO TEXT, PICTURE TEXT);
INSERT INTO PRACTICES VALUES
 (1001, 10101, 'c((a))t', '/æ/||/eɪ/', 1, 101, '10002', ''),
 (1002, 10101, 'c((a))ke', '/æ/||/eɪ/', 2, 101, '10005', ''),
 (1003, 10101, 'm((a))p', '/eɪ/||/æ/', 2, 101, '10003', ''),
 (1004, 10102, 'Which word has /eɪ/?', 'cat||day||map', 2, 101, '10006', ''),
 (1005, 10102, 'Which word has /æ/?', 'cake||apple||day', 2, 101, '10001', ''),
 (1006, 10102, 'Which word has /æ/?', 'plaid||cake||day', 1, 101, '10004', ''),
 (1051, 10501, '((p))en', '/p/||/b/', 1, 105, '10007', ''),
 (1052, 10501, '((b))ed', '/p/||/b/', 2, 105, '10009', ''),
 (1053, 10502, 'cu((p))', '/b/||/p/', 2, 105, '10008', ''),
 (1054, 10502, 'tu((b))', '/b/||/p/', 1, 105, '10010', ''),
 (1055, 10503, 'Which word starts with /b/?', 'pen||bed||cup', 2, 105, '10009', ''),
 (1056, 10503, 'Which word ends with /p/?', 'tub||bed||cup', 3, 105, '10008', ''),
 (1057, 10504, 'Listen and pick the picture''s word.', 'pen@@10007||bed@@10009', 1, 105, '10007', 'pen'),
 (1058, 10504, 'Listen and pick the picture''s word.', 'cup@@10008||tub@@10010', 2, 105, '10010', 'tub');

-- KEY: main (sound type) ^ sub (lesson) ^ lesson type (page) ^ index (the page's table-N) ^ sub index ^ sub sub index.
CREATE TABLE SEARCH_INDEX (KEY TEXT, ENG TEXT, TCH TEXT, SCH TEXT, JPN TEXT);
INSERT INTO SEARCH_INDEX VALUES
 ('1^1^1^0^0^0', 'cat', 'cat (a small pet)', 'cat (a small pet)', 'cat||/kæt/'),
 ('1^1^1^0^1^0', 'map', 'map (a drawing of a place)', 'map (a drawing of a place)', 'map||/mæp/'),
 ('1^2^1^0^0^0', 'cake', 'cake (a sweet food)', 'cake (a sweet food)', 'cake||/keɪk/'),
 ('2^18^1^0^0^0', 'pen', 'pen (a tool to write)', 'pen (a tool to write)', 'pen||/pen/'),
 ('2^19^1^0^0^0', 'bed', 'bed (a place to sleep)', 'bed (a place to sleep)', 'bed||/bed/');

CREATE TABLE LESSON_IMAGE (VID TEXT, VDATA BLOB);
INSERT INTO LESSON_IMAGE VALUES
 ('lip01', X'89504e470d0a1a0a0000000d49484452000000100000001008060000001ff3ff61000000384944415478da6338d0e0c08005ffc78131d412ab11a741e4684631845ccd7043a862c07f4af0a801543260e0d30155923255321359d919002d274f4fb809158e0000000049454e44ae426082'),
 ('img10001', X'89504e470d0a1a0a0000000d49484452000000100000001008060000001ff3ff61000000304944415478da63706838c08086ff13c028ea49d188d5207235c30da18a01ff29c1a3060c1b03063e25522533919d9d0176905f3f3aef3bef0000000049454e44ae426082'),
 ('img10002', X'89504e470d0a1a0a0000000d49484452000000100000001008060000001ff3ff61000000304944415478da63706838c08086ff13c028ea49d188d5207235c30da18a01ff29c1a3060c1b03063e25522533919d9d0176905f3f3aef3bef0000000049454e44ae426082');

-- Voice data (placeholder frames; the device registers what plays): Audios holds the all-digit IDs of
-- five or more characters (FILE_TYPE 1: MP3), OTHER_VOICEDATA the others (FILE_TYPE 0: AAC).
CREATE TABLE Audios (VID TEXT, VDATA BLOB, FILE_TYPE INTEGER);
INSERT INTO Audios VALUES
 ('10001', X'fffb9000', 1), ('10002', X'fffb9001', 1), ('10003', X'fffb9002', 1), ('10004', X'fffb9003', 1),
 ('10005', X'fffb9004', 1), ('10006', X'fffb9005', 1), ('10007', X'fffb9006', 1), ('10008', X'fffb9007', 1),
 ('10009', X'fffb9008', 1), ('10010', X'fffb9009', 1), ('10011', X'fffb900a', 1), ('10012', X'fffb900b', 1),
 ('10013', X'fffb900c', 1), ('10014', X'fffb900d', 1), ('10015', X'fffb900e', 1), ('10016', X'fffb900f', 1),
 ('10017', X'fffb9010', 1), ('10018', X'fffb9011', 1), ('10019', X'fffb9012', 1), ('10020', X'fffb9013', 1),
 ('10021', X'fffb9014', 1), ('10022', X'fffb9015', 1), ('10023', X'fffb9016', 1);

CREATE TABLE OTHER_VOICEDATA (VID TEXT, VDATA BLOB, FILE_TYPE INTEGER);
INSERT INTO OTHER_VOICEDATA VALUES
 ('01', X'fff15080', 0), ('02', X'fff15081', 0), ('18', X'fff15082', 0), ('19', X'fff15083', 0), ('07', X'fff15084', 0), ('24', X'fff15085', 0);
COMMIT;
